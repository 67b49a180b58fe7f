/*
 * AspectJ singleton aspect that traces entry and exit of CustomExpression methods at DEBUG_MAX.
 * The before advice asks the trace logger whether DEBUG_MAX is loggable, stores the answer in a
 * static flag, and logs the declaring type, method name and arguments. The two after-returning
 * advice log the exit with an Object or a boolean result, and the ajc$if guards hand the flag to
 * the woven code. Every advice dereferences the logger field, so the field initializer must run
 * before any advised call.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of CustomExpression.
 */
public class CustomExpressionEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    /**
     * Holds what the static initializer caught, so aspectOf can report why no instance exists.
     */
    private static Throwable ajc$initFailureCause;
    public static CustomExpressionEntryExit ajc$perSingletonInstance;

    static {
        // Catching Throwable stops a failed instance creation from failing class loading; the
        // instance then stays null.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /*
     * Trace logger introduced into CustomExpression.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$com_ibm_itim_dataservices_ldap_filter_model_CustomExpression$__TRC() {
        CustomExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$__TRC = JLogUtil.getTraceLogger(CustomExpression.class);
    }

    public void ajc$before$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // Read on each entry, so a changed log level takes effect at the next call.
        isLoggable = CustomExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            CustomExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$2$c29bdfb4(Object s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        CustomExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), s);
    }

    /**
     * Same as the Object variant, but for advised methods returning boolean.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$3$8e3a0ceb(boolean s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        CustomExpression.ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), s);
    }

    public static final boolean ajc$if_1500()
    {
        return isLoggable;
    }

    public static final boolean ajc$if_1501()
    {
        return isLoggable;
    }

    public static CustomExpressionEntryExit aspectOf()
    {
        // Null only when ajc$postClinit failed in the static initializer.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_filter_model_CustomExpressionEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new CustomExpressionEntryExit();
    }
}
