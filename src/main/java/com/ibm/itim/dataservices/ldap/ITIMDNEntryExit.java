/*
 * Traces entry to and exit from ITIMDN methods at DEBUG_MAX through a PDLogger that lives in a
 * static field on ITIMDN. The before advice asks the logger once per call whether DEBUG_MAX is
 * enabled, stores the answer in the static isLoggable flag, and logs the entry. The ajc$if methods
 * expose that flag, and the afterReturning advice, with one variant for Object, one for each of
 * the eight primitive result types and one for no value, logs the exit without checking the level
 * again. The static initializer builds the single aspect instance, and aspectOf hands it out.
 */
package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Woven entry/exit trace aspect for {@link ITIMDN}.
 */
public class ITIMDNEntryExit {
    
    /**
     * Cached ITIMDN class. It is loaded by name on the first init call and reused by later calls.
     */
    static Class itimDNClass;
    
    /**
     * Fills ITIMDN's trace-logger field. Every advice method reads that field, so this must run
     * before any of them.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC(){
        Class class_ = ITIMDNEntryExit.itimDNClass;
        // The lookup by name happens only while the cache is empty. After that the stored class is
        // used directly.
        if (class_ == null) {
            try {
                class_ = Class.forName("com.ibm.itim.dataservices.ldap.ITIMDN");
            }
            catch (ClassNotFoundException ex) {
                // Rethrown as an Error, keeping only the message. Callers that catch only
                // Exception therefore do not absorb it.
                throw new NoClassDefFoundError(ex.getMessage());
            }
            // Cached so that later init calls skip Class.forName.
            ITIMDNEntryExit.itimDNClass = class_;
        }
        // The logger is obtained for the ITIMDN class and stored through the set dispatch, so the
        // field has one writer.
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC(JLogUtil.getTraceLogger(class_));
    }
    
    /**
     * Reads the logger straight from ITIMDN's field. Whatever init stored there is what all
     * tracing uses.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC(){
        return ITIMDN.ajc$interField$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC(PDLogger tl){
        ITIMDN.ajc$interField$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$__TRC = tl;
    }
    
    /**
     * One flag shared by every call and thread. It holds the result of the most recent entry
     * check, is set by the before advice and is returned by each ajc$if method.
     */
    private static boolean isLoggable;
    
    /**
     * Recomputes the flag on each call, then logs entry with the declaring type's name, the method
     * name and the argument array. For example, a two-argument call logs the class name, the
     * method name and an array of length two.
     */
    public void ajc$before$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$1$cd102c33(final JoinPoint thisJoinPoint){
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            final Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Returns the flag exactly as the latest before advice left it, with no level check of its
     * own.
     */
    public static final boolean ajc$if_1670() {
        return isLoggable;
    }
    
    /**
     * Exit for methods that return an object. The result is passed on as received, including null.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$2$c29bdfb4(final Object ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1671() {
        return isLoggable;
    }
    
    /**
     * Same steps as the Object variant, for a boolean result. The char, double, float, long, int,
     * short and byte variants below differ only in the type of ret.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$3$8e3a0ceb(final boolean ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1672() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$4$d4b5197d(final char ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1673() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$5$72ba8b62(final double ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1674() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$6$541d1137(final float ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1675() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$7$7da11117(final long ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1676() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$8$17eb3104(final int ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1677() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$9$f5841317(final short ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1678() {
        return isLoggable;
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$10$e3c940b(final byte ret, final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), ret);
    }
    
    public static final boolean ajc$if_1679() {
        return isLoggable;
    }
    
    /**
     * Exit for methods with no result. The two-argument exit form is used because there is no
     * value to log.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$11$96b80ff(final JoinPoint.StaticPart thisJoinPointStaticPart){
        final Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_ldap_ITIMDNEntryExit$com_ibm_itim_dataservices_ldap_ITIMDN$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    /**
     * Returns the instance built during static initialization. If that step failed, it throws
     * NoAspectBoundException carrying the recorded cause.
     */
    public static ITIMDNEntryExit aspectOf(){
        if (ITIMDNEntryExit.ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_ldap_ITIMDNEntryExit", ITIMDNEntryExit.initFailureCause);
        }
        return ITIMDNEntryExit.ajc$perSingletonInstance;
    }
    
    /**
     * True only when the static initializer managed to create the instance.
     */
    public static boolean hasAspect(){
        return ITIMDNEntryExit.ajc$perSingletonInstance != null;
    }
    
    /**
     * Runs from the static initializer after the flag has been reset.
     */
    private static void postClinit(){
        ITIMDNEntryExit.ajc$perSingletonInstance = new ITIMDNEntryExit();
    }
    
    /**
     * Whatever static initialization threw. It is reported later by aspectOf.
     */
    private static Throwable initFailureCause;
    
    public static ITIMDNEntryExit ajc$perSingletonInstance;
    
    static{
        // Any Throwable here is stored, not thrown, so the class still loads and the failure shows
        // up only when aspectOf is called.
        try {
            ITIMDNEntryExit.isLoggable = false;
            postClinit();
        }
        catch (Throwable t) {
            ITIMDNEntryExit.initFailureCause = t;
        }
    }
}
