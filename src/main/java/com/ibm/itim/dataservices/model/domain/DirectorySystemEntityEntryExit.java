/*
 * Traces calls into DirectorySystemEntity at the DEBUG_MAX level through a single shared aspect
 * instance. A trace logger is resolved for DirectorySystemEntity and stored in a field on that
 * class, and every advice method reads the logger back from that field. The before advice checks
 * the level once per call, keeps the answer in a static flag, and writes an entry record with the
 * arguments. After-returning advice, one variant per return type plus one for void, writes the
 * matching exit record. The guard methods expose the flag to the woven pointcuts.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class DirectorySystemEntityEntryExit {
    /**
     * Holds the result of the most recent entry-level check, shared by all threads and by every
     * traced call; it is written only by the before advice and the static initializer.
     */
    private static boolean isLoggable;
    /**
     * Keeps whatever the static initializer threw, so aspectOf can report it instead of the class
     * failing to load.
     */
    private static Throwable initFailureCause;
    /**
     * The only instance, created by postClinit; it stays null if that creation failed.
     */
    public static DirectorySystemEntityEntryExit ajc$perSingletonInstance;
    
    static {
        // Catching Throwable here lets the class load even when creating the instance fails; the
        // cause is parked for aspectOf to rethrow inside a NoAspectBoundException.
        try {
            isLoggable = false;
            postClinit();
        } catch(Throwable cause) {
            initFailureCause = cause;
        }
    }
    
    /**
     * Lazily filled cache of the DirectorySystemEntity class, so the name lookup happens at most
     * once after it succeeds.
     */
    static Class directorySystemEntityClass;
    
    /**
     * Resolves DirectorySystemEntity by name on first use, caches it, asks JLogUtil for that
     * class's trace logger and stores it through the set dispatcher. A missing class turns the
     * checked ClassNotFoundException into a NoClassDefFoundError carrying the same message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC() {
        Class c = directorySystemEntityClass;
        if(c == null) {
            try {
                c = Class.forName("com.ibm.itim.dataservices.model.domain.DirectorySystemEntity");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            directorySystemEntityClass = c;
        }
        ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC(JLogUtil.getTraceLogger(c));
    }
    
    /**
     * Every advice method gets the logger through this getter and calls it without a null check,
     * so the field must be set before any traced method runs.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC() {
        return DirectorySystemEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$__TRC;
    }
    
    /**
     * Writes the logger into the field on DirectorySystemEntity, which is where the getter reads
     * it from.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC(PDLogger logger) {
        DirectorySystemEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$__TRC = logger;
    }
    
    /**
     * postClinit makes the single instance through this constructor.
     */
    public DirectorySystemEntityEntryExit() {
    }
    
    /**
     * Asks the logger once whether DEBUG_MAX is on and stores that answer in isLoggable for the
     * guards. It fetches the signature and arguments only when tracing is on. The entry record
     * carries the declaring type name, the method name and the argument values.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        boolean loggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        isLoggable = loggable;
        if(loggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Uses only the static part of the join point, so no per-call join point is needed. The record
     * carries the same type and method names as the entry record, plus the returned object.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$2$c29bdfb4(Object returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    /**
     * The primitive variants differ only in the parameter type, so a returned primitive reaches
     * exit as that type; a method returning true, for example, is logged through this boolean
     * variant.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$3$8e3a0ceb(boolean returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$4$d4b5197d(char returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$5$72ba8b62(double returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$6$541d1137(float returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$7$7da11117(long returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    /**
     * For example, a traced method that returns 3 as an int lands here and passes 3 to exit, along
     * with its declaring type and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$8$17eb3104(int returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$9$f5841317(short returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$10$e3c940b(byte returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnValue);
    }
    
    /**
     * Void methods have no value, so this exit call passes only the level and the two names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart joinPointStaticPart) {
        Signature signature = joinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit$com_ibm_itim_dataservices_model_domain_DirectorySystemEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }
    
    // Pointcut guards used by the woven advice; exit tracing only runs when entry tracing was enabled.
    public static final boolean ajc$if_850() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_851() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_852() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_853() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_854() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_855() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_856() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_857() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_858() {
        return isLoggable;
    }
    
    public static final boolean ajc$if_859() {
        // All ten guards read the one flag, so the exit records for every return type follow the
        // most recent entry check.
        return isLoggable;
    }
    
    /**
     * Returns the singleton, or throws a NoAspectBoundException that carries the cause saved by
     * the static initializer when creating the instance failed.
     */
    public static DirectorySystemEntityEntryExit aspectOf() {
        if(ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_DirectorySystemEntityEntryExit", initFailureCause);
        } else {
            return ajc$perSingletonInstance;
        }
    }
    
    /**
     * True exactly when the static initializer managed to create the instance.
     */
    public static boolean hasAspect() {
        if(ajc$perSingletonInstance != null)
            return true;
        else
            return false;
    }
    
    /**
     * Runs from the static block, so any exception thrown here ends up in initFailureCause.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new DirectorySystemEntityEntryExit();
    }
}
