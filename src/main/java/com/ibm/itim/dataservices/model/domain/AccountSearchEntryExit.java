/*
 * Traces the entry and exit of AccountSearch methods at Level.DEBUG_MAX through a PDLogger kept in
 * a static field on AccountSearch. That field is filled by the ajc$interFieldInit method, which
 * resolves the AccountSearch class and asks JLogUtil for its trace logger; the get and set
 * dispatch methods are the only way this class touches the field. Before a traced call, the before
 * method re-reads whether DEBUG_MAX is enabled into the shared isLoggable flag and, if it is, logs
 * the entry with the arguments. The after-returning methods log the exit with the returned value,
 * one method per return type. A single instance is created during class initialisation and handed
 * out by aspectOf().
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;

public class AccountSearchEntryExit {




    /**
     * Shared by every thread and join point: each run of the before method overwrites it, and the
     * ten ajc$if_ methods return whatever the latest run stored. It stays false until the first
     * before call.
     */
    private static boolean isLoggable;


    /**
     * Holds any Throwable raised while the singleton is created, so aspectOf() can attach it as
     * the cause instead of losing it; it stays null when creation succeeds.
     */
    private static Throwable initFailureCause;


    /**
     * Null only if postClinit() failed; aspectOf() and hasAspect() both decide on this reference
     * alone.
     */
    public static AccountSearchEntryExit ajc$perSingletonInstance;


    // Creates the singleton aspect; a failure is kept and reported by aspectOf().
    static {
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }





    /**
     * Must run before any advice, because the dispatch getter only reads the field and the before
     * method calls isLoggable on whatever it returns. The AccountSearch Class is looked up by name
     * once and cached in accountSearchClass, and later calls reuse it.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC() {
        Class clazz = accountSearchClass;
        if (clazz == null) {
            try {
                clazz = Class.forName("com.ibm.itim.dataservices.model.domain.AccountSearch");
            } catch (ClassNotFoundException e) {
                // ClassNotFoundException is checked, so it is rethrown as the unchecked
                // NoClassDefFoundError, keeping only the message and not the original exception.
                throw new NoClassDefFoundError(e.getMessage());
            }
            accountSearchClass = clazz;
        }
        // Each run stores a trace logger obtained for AccountSearch, replacing whatever logger the
        // field held before.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC(JLogUtil.getTraceLogger(clazz));
    }




    /**
     * Reads the logger directly from AccountSearch's static field, so it returns null until the
     * init method has set it.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC() {
        return AccountSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$__TRC;
    }




    /**
     * The only write path for that field in this class; the init method passes it the logger from
     * JLogUtil.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC(final PDLogger logger) {
        AccountSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$__TRC = logger;
    }




    public void ajc$before$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$1$cd102c33(JoinPoint thisPoint) {



        // This is re-evaluated on every call, so if the logger's DEBUG_MAX setting changes, the
        // next traced call sees it rather than a value fixed at start-up.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().isLoggable(Level.DEBUG_MAX);


        if (isLoggable) {


            // The declaring type's name is the fully qualified class name, for example
            // com.ibm.itim.dataservices.model.domain.AccountSearch, and getName() gives the bare
            // method name.
            final Signature signature = thisPoint.getSignature();


            // Arguments come from getArgs() as an Object array, so primitive arguments arrive
            // boxed.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().entry(
                Level.DEBUG_MAX,
                signature.getDeclaringType().getName(),
                signature.getName(),
                thisPoint.getArgs()
            );


        }

    }





    /**
     * Logs the exit for a method returning an object reference; rc may be null. It takes only
     * JoinPoint.StaticPart, which carries the signature but not the arguments, and it does not
     * test isLoggable itself.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$2$c29bdfb4(Object rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    /**
     * Uses the same exit logging for a boolean result. The methods that follow differ only in the
     * primitive type of rc (char, double, float, long, int, short, byte), so each return type has
     * its own method.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$3$8e3a0ceb(boolean rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$4$d4b5197d(char rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$5$72ba8b62(double rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$6$541d1137(float rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$7$7da11117(long rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$8$17eb3104(int rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$9$f5841317(short rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$10$e3c940b(byte rc, JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName(),
            rc);
    }




    /**
     * Logs the exit for a method with no return value; the three-argument exit call records no
     * result.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$11$96b80ff(JoinPoint.StaticPart thisPoint) {
        final Signature signature = thisPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit$com_ibm_itim_dataservices_model_domain_AccountSearch$__TRC().exit(
            Level.DEBUG_MAX,
            signature.getDeclaringType().getName(),
            signature.getName());
    }




    /**
     * Null until the init method first resolves AccountSearch by name.
     */
    static Class accountSearchClass;




    /**
     * All ten ajc$if_ methods, numbered 920 to 929, return the same shared flag: whether DEBUG_MAX
     * was enabled at the most recent before call on any thread.
     */
    public static final boolean ajc$if_920() {
        return isLoggable;
    }




    public static final boolean ajc$if_921() {
        return isLoggable;
    }




    public static final boolean ajc$if_922() {
        return isLoggable;
    }




    public static final boolean ajc$if_923() {
        return isLoggable;
    }




    public static final boolean ajc$if_924() {
        return isLoggable;
    }




    public static final boolean ajc$if_925() {
        return isLoggable;
    }




    public static final boolean ajc$if_926() {
        return isLoggable;
    }




    public static final boolean ajc$if_927() {
        return isLoggable;
    }




    public static final boolean ajc$if_928() {
        return isLoggable;
    }




    public static final boolean ajc$if_929() {
        return isLoggable;
    }




    /**
     * Throws NoAspectBoundException carrying initFailureCause when the static initialiser failed
     * to create the instance; otherwise it returns the one instance created there.
     */
    public static AccountSearchEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_dataservices_model_domain_AccountSearchEntryExit", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * True exactly when the singleton exists; unlike aspectOf(), it never throws.
     */
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance != null) {
            return true;
        } else {
            return false;
        }
    }



    /**
     * Called only from the static initialiser; an exception from the constructor propagates there
     * and is stored in initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new AccountSearchEntryExit();

    }
}
