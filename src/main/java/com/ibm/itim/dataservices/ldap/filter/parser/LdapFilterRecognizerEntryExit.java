/*
 * Traces method entry and exit for LdapFilterRecognizer at DEBUG_MAX, using a PDLogger held in a
 * static field on that class. The init method loads the target class, gets its trace logger from
 * JLogUtil and writes it through the set dispatch, and all advice reads it through the get
 * dispatch. Entry advice records whether DEBUG_MAX is loggable in a static flag that the ajc$if
 * methods return. Exit advice comes in one variant per return type plus one for no result. A
 * singleton built in the static initializer is served by aspectOf, and a failed construction is
 * reported there through the saved cause.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class LdapFilterRecognizerEntryExit {
    /**
     * False after class initialization, then replaced on every entry advice call. Because it is
     * one static field, concurrent or nested calls all overwrite the same value.
     */
    private static boolean isLoggable;
    
    /**
     * Stays null unless the static initializer caught an exception while building the singleton.
     * aspectOf passes it along as the cause.
     */
    private static Throwable initFailureCause;

    /**
     * Assigned once in postClinit. A null value here means construction failed, and both hasAspect
     * and aspectOf depend on that meaning.
     */
    public static LdapFilterRecognizerEntryExit ajc$perSingletonInstance;

    /**
     * Holds the Class resolved on first use by the init method, so that later calls skip the
     * Class.forName lookup.
     */
    static Class targetClass;

    /**
     * Loads the target class by name on first use, gets the trace logger for it and stores it on
     * the target through the set dispatch. Until this runs, advice reads whatever the target field
     * holds.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC() {
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC(JLogUtil.getTraceLogger(targetClass == null ? (targetClass = loadClass(
            "com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognizer")) : targetClass));
    }

    /**
     * The single read path for the logger, used by every advice method below.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC(){
        return LdapFilterRecognizer.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC(PDLogger pDLogger){
        LdapFilterRecognizer.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$__TRC = pDLogger;
    }

    /**
     * Turns a ClassNotFoundException into a NoClassDefFoundError with the same message, so it can
     * be used in an expression without a checked exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Updates isLoggable from the logger's DEBUG_MAX check on each entry. Only when it is true
     * does it log the declaring type, the method name and the arguments taken from the full join
     * point.
     */
    public void ajc$before$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Logs the declaring type, the method name and the Object return value at DEBUG_MAX, without
     * checking isLoggable here.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$2$c29bdfb4(Object retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * The boolean variant, identical to the Object one except that the primitive value goes
     * straight to exit.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * Passes a double result to exit, with the same name fields as the other variants.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * The long result goes to exit unchanged. Only the parameter type distinguishes this from the
     * int and short variants.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * The short variant of exit tracing, built the same way as the others.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * For methods that return nothing. It calls the two-name exit overload with no value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizer$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }


    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1570() {
        // Returns the flag from the latest entry advice, or false before any entry. All ten ajc$if
        // methods return this same field.
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1571() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1572() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1573() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1574() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1575() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1576() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1577() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1578() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1579() {
        // The last identical reader of isLoggable. Changing that field's semantics changes what
        // all ten report.
        return isLoggable;
    }


    /**
     * Returns the singleton, or throws NoAspectBoundException with the saved initialization cause
     * when the instance was never created.
     */
    public static LdapFilterRecognizerEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * A non-throwing check for whether the singleton was created successfully.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Called only from the static initializer, after isLoggable is reset. A constructor exception
     * propagates to the catch there.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new LdapFilterRecognizerEntryExit();
    }

    static {
        // Catching Throwable keeps class initialization from failing when instance creation fails.
        // The error is stored and reported later by aspectOf.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }
    }

}
