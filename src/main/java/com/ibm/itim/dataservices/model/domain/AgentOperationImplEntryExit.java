/*
 * Traces entry to and exit from the methods of AgentOperationImpl at DEBUG_MAX, through a PDLogger
 * kept in a static field on that class. The class holds a single aspect instance, created in its
 * static initializer. If that creation fails, the cause is kept and handed to callers of aspectOf.
 * The before advice checks the logger's level on each entry and stores the result in one static
 * flag. The ajc$if_ methods expose that flag, and the afterReturning advices write the exit
 * record: one for each primitive return type, one for objects and one for void.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class AgentOperationImplEntryExit {

    /**
     * Shared by every call: each before advice overwrites it, and all ajc$if_ methods read it. It
     * starts false, so nothing counts as loggable until the first entry has been checked.
     */
    private static boolean isLoggable;
    /**
     * Holds whatever the static initializer caught while creating the singleton, so aspectOf can
     * attach it as the cause. It stays null when creation succeeds.
     */
    private static Throwable initFailureCause;
    /**
     * The single aspect instance; it stays null only if postClinit threw during class
     * initialization.
     */
    public static AgentOperationImplEntryExit ajc$perSingletonInstance;
    /**
     * Caches the resolved AgentOperationImpl class, so repeated logger setup skips the
     * Class.forName lookup.
     */
    static Class targetClass;

    static {
        // Any Throwable is caught and stored rather than failing class initialization, so this
        // class still loads and the failure only shows when aspectOf is called.
        try {
            isLoggable = false;
            postClinit();
        } catch (Throwable th) {
            initFailureCause = th;
        }
    }

    /**
     * Looks up the trace logger for AgentOperationImpl and stores it in that class's static field.
     * It must run before any advice, because the advice methods call the field's logger without a
     * null check.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC() {
        Class loggedClass = targetClass;
        if (loggedClass == null) {
            try {
                loggedClass = Class.forName("com.ibm.itim.dataservices.model.domain.AgentOperationImpl");
            } catch (ClassNotFoundException classnotfoundexception) {
                // A missing target class becomes NoClassDefFoundError, an unchecked Error, so it
                // propagates out of the calling static initializer without a throws clause.
                throw new NoClassDefFoundError(classnotfoundexception.getMessage());
            }
            targetClass = loggedClass;
        }
        // The logger is obtained through JLogUtil and stored only by way of the set dispatch,
        // which is the single writer of the field shown here.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC(JLogUtil.getTraceLogger(loggedClass));
    }

    /**
     * Returns the field as is; it is null until the init method above has run.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC() {
        return AgentOperationImpl.ajc$interField$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC(PDLogger pdlogger) {
        AgentOperationImpl.ajc$interField$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$__TRC = pdlogger;
    }

    /**
     * Re-reads the DEBUG_MAX level on every entry, so a level change takes effect at the next
     * call. The entry record carries the declaring type name, the method name and the argument
     * array from the join point.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$1$cd102c33(JoinPoint joinpoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = joinpoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), joinpoint.getArgs());
        }
    }

    /**
     * Logs the returned object. Unlike the before advice, it does not test the level itself, and
     * it needs only the static part, because the signature is all it reads.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$2$c29bdfb4(Object obj, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), obj);
    }

    /**
     * From here on each variant matches one primitive return type and passes its value to exit as
     * is, with the same type and method names as the object variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$3$8e3a0ceb(boolean flag, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), flag);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$9$f5841317(short shortValue, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), shortValue);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$10$e3c940b(byte byteValue, JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), byteValue);
    }

    /**
     * Used for methods that return nothing, so the exit record has no result value.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$11$96b80ff(JoinPoint.StaticPart staticpart) {
        Signature signature = staticpart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit$com_ibm_itim_dataservices_model_domain_AgentOperationImpl$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

    /**
     * Returns the flag left by the most recent entry check; all ten ajc$if_ methods return the
     * same field.
     */
    public static final boolean ajc$if_950() {
        return isLoggable;
    }

    public static final boolean ajc$if_951() {
        return isLoggable;
    }

    public static final boolean ajc$if_952() {
        return isLoggable;
    }

    public static final boolean ajc$if_953() {
        return isLoggable;
    }

    public static final boolean ajc$if_954() {
        return isLoggable;
    }

    public static final boolean ajc$if_955() {
        return isLoggable;
    }

    public static final boolean ajc$if_956() {
        return isLoggable;
    }

    public static final boolean ajc$if_957() {
        return isLoggable;
    }

    public static final boolean ajc$if_958() {
        return isLoggable;
    }

    public static final boolean ajc$if_959() {
        return isLoggable;
    }

    /**
     * Fails with NoAspectBoundException, carrying the stored initialization cause, when the
     * singleton was never created; otherwise it returns the one instance.
     */
    public static AgentOperationImplEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_AgentOperationImplEntryExit", initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }

    /**
     * Unlike aspectOf, this never throws; it is true exactly when the singleton exists.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Called once, from the static initializer, which catches anything it throws.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new AgentOperationImplEntryExit();
    }
}
