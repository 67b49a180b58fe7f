/*
 * Logs entry and exit of BusinessPartnerEntity methods through one shared instance that aspectOf
 * returns. The before method reads the trace logger's DEBUG_MAX setting into the static isLoggable
 * flag and, when it is set, logs the declaring type, method name and arguments. The afterReturning
 * methods log the declaring type, method name and return value, with one overload per primitive
 * type, one for objects and one for void. Each ajc$if_ method returns the same flag, which lets a
 * caller skip an exit call when the latest entry check found logging off. The logger itself lives
 * in a static field of BusinessPartnerEntity; ajc$interFieldInit sets it and the get dispatch
 * method reads it back.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class BusinessPartnerEntityEntryExit
{
    /**
     * Runs at method entry and refreshes isLoggable from the logger on every call, so the flag
     * always reflects the level seen at the most recent entry. It fetches the signature and the
     * argument array only when that level is enabled, so disabled tracing costs just the level
     * check.
     */
    @SuppressWarnings("ucd")
    public void ajc$before$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {

        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            Object[] args = thisJoinPoint.getArgs();

            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), args);
        }

    }

    /**
     * Logs the returned object for methods with reference return types, using only the static join
     * point because no arguments are logged. It does not check isLoggable itself, so a caller that
     * wants exits quiet must test an ajc$if_ method first.
     */
    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), o);

    }

     /**
      * Returns the flag last written by the before method, which is false from static
      * initialization until the first entry check runs.
      */
     public static final boolean ajc$if_1010() {
         return isLoggable;
     }

    /**
     * The primitive overloads differ only in the type of the returned value, which each one passes
     * to exit unchanged alongside the declaring type and method name.
     */
    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), b);

    }

     public static final boolean ajc$if_1011() {
         return isLoggable;
     }

    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), c);

    }

     public static final boolean ajc$if_1012() {
         return isLoggable;
     }

    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), d);

    }

     public static final boolean ajc$if_1013() {
         return isLoggable;
     }

    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), f);

    }

     public static final boolean ajc$if_1014() {
         return isLoggable;
     }

    /**
     * The long overload follows the same pattern, so a method returning long logs the full 64-bit
     * value rather than a narrowed one.
     */
    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), l);

    }

     public static final boolean ajc$if_1015() {
         return isLoggable;
     }

    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), i);

    }

     public static final boolean ajc$if_1016() {
         return isLoggable;
     }

    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), s);

    }

     public static final boolean ajc$if_1017() {
         return isLoggable;
     }

    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$10$e3c940b(byte by, JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), by);

    }

     public static final boolean ajc$if_1018() {
         return isLoggable;
     }

    /**
     * The exit for void methods has no value to report, so it calls the exit form that takes only
     * the type and method names.
     */
    @SuppressWarnings("ucd")
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {

        Signature signature = thisJoinPointStaticPart.getSignature();

        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());

    }

     public static final boolean ajc$if_1019() {
         return isLoggable;
     }

    /**
     * Static, so one flag is shared by every traced call on every thread; each entry overwrites
     * it, so a later entry can change what an earlier call's exit check sees.
     */
    private static boolean isLoggable;
    /**
     * Holds any throwable from static initialization so that aspectOf can report it as the cause
     * when no instance exists.
     */
    private static Throwable ajc$initFailureCause;
    public static BusinessPartnerEntityEntryExit ajc$perSingletonInstance;
    static {

        // Sets the flag to false before creating the instance. If creating the instance throws,
        // the cause is kept and the instance stays null, so aspectOf then throws
        // NoAspectBoundException with that cause and hasAspect returns false.
        try {
            isLoggable = false;
            ajc$postClinit();
        } catch (Throwable t) {
            ajc$initFailureCause = t;
        }
    }
    /**
     * Resolves the BusinessPartnerEntity class and stores its trace logger in the shared field. A
     * missing class is turned into a NoClassDefFoundError that carries the same message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC()
    {
        Class clazz = entityClass;
        // The resolved class is cached in entityClass, so only the first call pays for
        // Class.forName and later calls reuse the cached class.
        if (clazz == null) {
            try {
                clazz = (entityClass = Class.forName("com.ibm.itim.dataservices.model.domain.BusinessPartnerEntity"));
            } catch(ClassNotFoundException cnfe) {
                throw new NoClassDefFoundError(cnfe.getMessage());
            }
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC(JLogUtil.getTraceLogger(clazz));
    }
    /**
     * Every entry and exit method reads the logger through here rather than holding its own copy,
     * so they all see a logger that the set dispatch method replaces.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC() {
        return BusinessPartnerEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$__TRC;
    }
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntity$__TRC(PDLogger traceLogger){
        BusinessPartnerEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit$__TRC = traceLogger;
    }
    static Class entityClass;
    /**
     * Returns the single instance, or fails with the stored initialization cause if static setup
     * did not create one.
     */
    public static BusinessPartnerEntityEntryExit aspectOf() {
        if (ajc$perSingletonInstance == null)
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_BusinessPartnerEntityEntryExit", ajc$initFailureCause);
        return ajc$perSingletonInstance;
    }
    public static boolean hasAspect() {
        if (ajc$perSingletonInstance == null)
            return false;
        else
            return true;
    }
    /**
     * Called from the static block as its final step, so the instance exists only if everything
     * before it succeeded.
     */
    private static void ajc$postClinit() {
        ajc$perSingletonInstance = new BusinessPartnerEntityEntryExit();
    }
    public BusinessPartnerEntityEntryExit() {
    }
}
