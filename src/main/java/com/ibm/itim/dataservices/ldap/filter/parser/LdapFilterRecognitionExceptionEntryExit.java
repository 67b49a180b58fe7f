/*
 * Traces method entry and exit for LdapFilterRecognitionException at the DEBUG_MAX level, through
 * a PDLogger kept in a static field on that class. The static initializer creates the single
 * instance that aspectOf returns. If creation throws, the cause is kept, and aspectOf later
 * reports it inside a NoAspectBoundException. The interFieldInit method looks up the target's
 * trace logger and stores it through the set dispatch method, and every advice reads the logger
 * back through the get dispatch method. The entry advice saves the DEBUG_MAX check in a shared
 * static flag, which the ajc$if methods return. The exit variants differ only in the type of
 * return value they hand to the logger.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class LdapFilterRecognitionExceptionEntryExit {
    /**
     * Set to false during class initialization, then overwritten by each entry advice call with
     * the logger's DEBUG_MAX check. It is static and shared by every advised call, so it holds the
     * result of the most recent entry only.
     */
    private static boolean isLoggable;
    
    /**
     * Holds whatever the static initializer caught while creating the singleton, so aspectOf can
     * say why no instance exists. It stays null when creation succeeds.
     */
    private static Throwable initFailureCause;

    /**
     * The one instance, created in postClinit. It is null only if that creation failed, which is
     * the condition that hasAspect and aspectOf test.
     */
    public static LdapFilterRecognitionExceptionEntryExit ajc$perSingletonInstance;

    /**
     * Caches the target Class. The lazy check in the init method fills it on first use, so a
     * successful Class.forName lookup happens at most once.
     */
    static Class targetClass;

    /**
     * Resolves the target class, loading it by name only the first time. It then asks JLogUtil for
     * that class's trace logger and stores it on the target through the set dispatch. Advice reads
     * this field, so the init method has to run before any tracing.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC() {
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC(JLogUtil.getTraceLogger(targetClass == null ? (targetClass = loadClass(
            "com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException")) : targetClass));
    }

    /**
     * Every advice method fetches the logger here, so each call sees the latest value written by
     * the set dispatch.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC(){
        return LdapFilterRecognitionException.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC(PDLogger pDLogger){
        LdapFilterRecognitionException.ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$__TRC = pDLogger;
    }

    /**
     * Wraps the checked ClassNotFoundException in an unchecked NoClassDefFoundError with the same
     * message. This lets the init method call it inside a conditional expression.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Refreshes isLoggable on every entry. When DEBUG_MAX is enabled, it logs the declaring type
     * name, the method name and the argument array. It takes the full JoinPoint because only that
     * gives access to the arguments.
     */
    public void ajc$before$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Object-result exit tracing, which logs the declaring type, the method name and the returned
     * value. It writes the record without consulting isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$2$c29bdfb4(Object retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * Same as the Object variant, but the boolean result is passed to exit as a primitive. Which
     * exit overload receives it is decided by PDLogger.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$3$8e3a0ceb(boolean retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * The char result is passed to exit unchanged, with the same type and method-name fields as
     * the other variants.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$4$d4b5197d(char retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$5$72ba8b62(double retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * The float result goes to exit as a float; nothing here converts or formats it.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$6$541d1137(float retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$7$7da11117(long retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * The int variant, identical in shape to the others. Only the declared parameter type selects
     * which advice applies to which return type.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$8$17eb3104(int retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$9$f5841317(short retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * Byte-result exit tracing, following the same pattern as the other primitive variants.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$10$e3c940b(byte retval, JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                retval);
    }

    /**
     * Variant with no result argument. It calls the exit overload that takes only the type and
     * method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionException$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }


    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1540() {
        // Returns the flag left by the most recent entry advice, or false if none has run yet.
        // Each of the ten ajc$if methods here returns this same value.
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1541() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1542() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1543() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1544() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1545() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1546() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1547() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1548() {
        return isLoggable;
    }

    /**
     * synthetic aspect method
     */
    public static final boolean ajc$if_1549() {
        // The last of the ten identical flag readers. Any change to how isLoggable is set affects
        // all of them at once.
        return isLoggable;
    }


    /**
     * Returns the singleton. If the static initializer failed to create it, it throws
     * NoAspectBoundException carrying the stored cause, so the caller sees the original failure
     * rather than a null.
     */
    public static LdapFilterRecognitionExceptionEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException(
                    "com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognitionExceptionEntryExit",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Reports whether the singleton exists without throwing. It is true after a successful static
     * initializer.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        }
        return false;
    }

    /**
     * Runs from the static initializer after isLoggable is reset. Any exception from the
     * constructor propagates to the catch block there.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new LdapFilterRecognitionExceptionEntryExit();
    }

    static {
        // Catching Throwable stops a failed instance creation from failing class initialization.
        // The failure appears later, through aspectOf.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable throwable) {
            initFailureCause = throwable;
        }
    }

}
