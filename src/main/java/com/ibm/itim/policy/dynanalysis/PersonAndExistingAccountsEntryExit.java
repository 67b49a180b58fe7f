/*
 * Traces entry and exit of the join points on PersonAndExistingAccounts at DEBUG_MAX, through one
 * trace logger stored in a static field of that class. The entry advice asks the logger whether
 * DEBUG_MAX is enabled, keeps the answer in the shared flag isLoggable and, if it is true, logs
 * the declaring type, method name and arguments. The ten exit advices log the return value, or
 * nothing for a void method, and do not test the level themselves; the ten if methods return the
 * flag for that. Exit tracing therefore depends on an entry advice having run first. One instance
 * is built when the class loads and is handed out by aspectOf.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PersonAndExistingAccountsEntryExit {
    /**
     * One flag for every join point of the traced class, written only by the entry advice; it
     * starts false, so the if tests report false until the first entry has been seen, and
     * afterwards they reflect the level check made at the most recent entry.
     */
    private static boolean isLoggable;
    
    /**
     * Cache of the traced class's Class object, filled by the field init method on its first run
     * and reused after that.
     */
    static Class personAndExistingAccountsClass;

    // Entry trace; also records whether tracing is enabled for the matching exit advice.
    public void ajc$before$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is checked on every entry, so a change to the trace level takes effect from
        // the next traced call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().isLoggable( Level.DEBUG_MAX );
        if ( isLoggable ) {
            // The signature and argument array are fetched only inside this branch, so a disabled
            // trace costs just the level check.
            Signature signature= thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().entry( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs() );
        }
    }
    
    /**
     * Handles methods that return a reference; the returned object, which may be null, goes
     * straight to exit without a level test of its own.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$2$c29bdfb4(Object ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    /**
     * The primitive variants from here to the byte one differ only in the type of ret, so each
     * value reaches the exit overload for its own type instead of being boxed here; for example an
     * int result of 3 is passed as the int 3.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$3$8e3a0ceb(boolean ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$4$d4b5197d(char ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$5$72ba8b62(double ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$6$541d1137(float ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$7$7da11117(long ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$8$17eb3104(int ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$9$f5841317(short ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$10$e3c940b(byte ret, final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret );
    }
    
    /**
     * For void methods: exit is called with the type and method name only, since there is no value
     * to record.
     */
    public void ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart) {
        Signature signature= thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC().exit( Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName() );
    }
    
    // if() pointcut tests evaluated by the woven code before each exit advice
    public static final boolean ajc$if_2840() {
        // Each if method returns the same shared flag, so all of them give one answer at any
        // moment, whatever join point they guard.
        return isLoggable;
    }
    
    public static final boolean ajc$if_2841() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2842() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2843() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2844() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2845() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2846() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2847() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2848() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_2849() {
        return isLoggable;
    }
    
    public static void ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC() {
        // The cached Class is read into a local once; the lookup by name runs only while the cache
        // is still null.
        Class c = personAndExistingAccountsClass;
        if (c == null) {
            try {
                // Loads the class by its fully qualified name; a ClassNotFoundException becomes a
                // NoClassDefFoundError that keeps only the message text.
                c= Class.forName("com.ibm.itim.policy.dynanalysis.PersonAndExistingAccounts");
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            personAndExistingAccountsClass= c;
        }
        // The trace logger is obtained for the traced class itself and stored through the set
        // dispatch, so every get dispatch afterwards returns it.
        ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC( JLogUtil.getTraceLogger(c) );
    }

    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC() {
        // The logger lives as a static field declared on PersonAndExistingAccounts; every advice
        // in this class reads it through this method.
        return PersonAndExistingAccounts.ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccounts$__TRC(final PDLogger value) {
        PersonAndExistingAccounts.ajc$interField$com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit$__TRC= value;
    }
    
    public static PersonAndExistingAccountsEntryExit aspectOf() {
        // The instance is null only when the static block caught a failure, and that stored cause
        // is carried by the thrown exception.
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_policy_dynanalysis_PersonAndExistingAccountsEntryExit", initFailureCause);
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        // True exactly when postClinit finished building the instance.
        return ajc$perSingletonInstance != null ? true : false;
    }

    /**
     * The single instance, set once during class loading.
     */
    public static PersonAndExistingAccountsEntryExit ajc$perSingletonInstance;
    /**
     * Holds whatever the static block caught; stays null when the instance was built.
     */
    private static Throwable initFailureCause;
    static {
        try {
            // The flag is set false before the instance exists, so exit tracing stays off until an
            // entry advice turns it on.
            isLoggable= false;
            postClinit();
        } catch (Throwable e) {
            // Any Throwable is kept rather than rethrown, so loading the class still completes and
            // the failure appears later when aspectOf is called.
            initFailureCause = e;
        }
    }
    
    private static void postClinit() {
        ajc$perSingletonInstance = new PersonAndExistingAccountsEntryExit();
    }
}
