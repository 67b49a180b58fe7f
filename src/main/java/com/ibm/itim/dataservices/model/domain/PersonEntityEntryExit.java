/*
 * Writes entry and exit trace records at DEBUG_MAX for method executions that the AspectJ runtime
 * passes in as join points, using a trace logger held in a static field on PersonEntity. The
 * field-init method looks up PersonEntity's class and stores its trace logger through the set
 * dispatch; every tracing method then reads that logger through the get dispatch. The before
 * method caches whether DEBUG_MAX is enabled in a static flag, and the numbered boolean accessors
 * return that flag so callers can skip exit tracing. The single instance is built in the static
 * initializer and handed out by aspectOf.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class PersonEntityEntryExit {

    /**
     * Set on each entry trace and read by every numbered boolean accessor; it holds the logger's
     * answer from the most recent before call, not from the current exit.
     */
    private static boolean isLoggable=false;
    /**
     * Keeps whatever initSingleton threw so aspectOf can report it as the cause instead of losing
     * it in the static initializer.
     */
    private static Throwable initFailureCause;
    /**
     * Stays null only when initSingleton failed; aspectOf and hasAspect both rely on that.
     */
    public static PersonEntityEntryExit ajc$perSingletonInstance;

    /**
     * Caches the resolved PersonEntity class so the forName lookup runs at most once once it
     * succeeds.
     */
    static Class personEntityClass;

    /**
     * Must run before any tracing method, because they all read the logger this stores; without it
     * they would use whatever the PersonEntity field already held.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC()
    {
        Class c = personEntityClass;
        if (c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.domain.PersonEntity");
            }
            catch(ClassNotFoundException e) {
                // A checked ClassNotFoundException is rethrown as an unchecked error, so a missing
                // PersonEntity class fails initialization outright.
                throw new NoClassDefFoundError(e.getMessage());
            }
            // Written only after a successful lookup, so a failed attempt leaves the cache null
            // and the next call tries again.
            personEntityClass = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC(JLogUtil.getTraceLogger(c));
    }
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC(){
        return PersonEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$__TRC;
    }
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC(PDLogger logger){
        PersonEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$__TRC=logger;
    }

    static{
        // Any Throwable is caught so that class loading never fails here; the failure shows up
        // later when aspectOf is called.
        try{
            initSingleton();
        }catch(Throwable cause){
            initFailureCause = cause;
        }
    }

    /* user defined before method for this aspect */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint){
        // The level is checked once at entry and stored, so for example a logger disabled at
        // DEBUG_MAX makes this false, skips the entry record, and makes the numbered accessors
        // return false for the matching exit.
        isLoggable=ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if(isLoggable){
            Signature targetSig = thisJoinPoint.getSignature();
            // Logs the declaring class name, the method name and the raw argument array taken from
            // the full join point.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().entry(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), thisJoinPoint.getArgs());
        }
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$2$c29bdfb4(Object returnedObject, JoinPoint.StaticPart thisJoinPoint){
        // Exits receive only the static part, since they need just the signature; the returned
        // object is logged as is, including null.
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedObject);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$3$8e3a0ceb(boolean returnedBoolean, JoinPoint.StaticPart thisJoinPoint){
        // Each primitive return type has its own variant so the value reaches exit with its own
        // type; the char, double, float, long, int, short and byte variants below follow the same
        // pattern.
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedBoolean);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$4$d4b5197d(char returnedChar, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedChar);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$5$72ba8b62(double returnedDouble, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedDouble);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$6$541d1137(float returnedFloat, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedFloat);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$7$7da11117(long returnedLong, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedLong);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$8$17eb3104(int returnedInt, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedInt);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$9$f5841317(short returnedShort, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedShort);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$10$e3c940b(byte returnedByte, JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName(), returnedByte);
    }

    /* user defined after returning method for this aspect */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPoint){
        Signature targetSig = thisJoinPoint.getSignature();
        // Variant for methods with no return value, so the exit record carries only class and
        // method names.
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit$com_ibm_itim_dataservices_model_domain_PersonEntity$__TRC().exit(Level.DEBUG_MAX, targetSig.getDeclaringType().getName(), targetSig.getName());
    }

    /**
     * All numbered accessors return the same shared flag, so each one reflects the last before
     * call on any thread.
     */
    public static final boolean ajc$if_1040()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1041()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1042()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1043()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1044()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1045()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1046()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1047()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1048()
    {
     return isLoggable;
    }

    public static final boolean ajc$if_1049()
    {
     return isLoggable;
    }

    /**
     * Throws rather than returning null, so a caller can always use the result directly.
     */
    public static PersonEntityEntryExit aspectOf() {
        if(ajc$perSingletonInstance==null) {
                // Passes the saved initialization failure, if any, as the cause; when construction
                // succeeded this branch is never reached.
                throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_PersonEntityEntryExit",initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    /**
     * Lets callers test for the instance without triggering the exception that aspectOf throws.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
    private static void initSingleton() {
            // Called once from the static initializer; a constructor failure here leaves the
            // instance null and is caught there.
            ajc$perSingletonInstance=new com.ibm.itim.dataservices.model.domain.PersonEntityEntryExit();
    }
}
