/*
 * Traces entry to and return from ModelSchema methods at DEBUG_MAX, through a trace logger stored
 * in a static field of ModelSchema. The static initializer creates the single instance that
 * aspectOf returns. The before advice records whether DEBUG_MAX is enabled and logs the declaring
 * type, method name and arguments. The after-returning advice logs the returned value. Both advice
 * methods dereference the logger field, so the field-init method must run before either of them.
 */
package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;

/**
 * Aspect for Entry/Exit tracing of ModelSchema.
 */
public class ModelSchemaEntryExit
{
    /**
     * Set by the before advice and read by the ajc$if guards, so an exit is traced only when
     * the most recent entry was.
     */
    private static boolean isLoggable = false;
    /**
     * Holds what the singleton creation threw, so aspectOf can pass it to NoAspectBoundException.
     * It stays null when creation succeeds.
     */
    private static Throwable ajc$initFailureCause;
    public static ModelSchemaEntryExit ajc$perSingletonInstance;

    static {
        // A failure is kept here rather than thrown, so the class still loads and the error only
        // shows up when aspectOf is called.
        try {
            ajc$postClinit();
        } catch (Throwable e) {
            ajc$initFailureCause = e;
        }
    }

    /*
     * Trace logger introduced into ModelSchema.
     */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$com_ibm_itim_dataservices_model_ModelSchema$__TRC() {
        ModelSchema.ajc$interField$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$__TRC = JLogUtil.getTraceLogger(ModelSchema.class);
    }

    public void ajc$before$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is checked again on every entry, so a change to the logger's level takes
        // effect at the next traced call.
        isLoggable = ModelSchema.ajc$interField$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$__TRC.isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            ModelSchema.ajc$interField$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$__TRC.entry(Level.DEBUG_MAX,
                    thisJoinPoint.getSignature().getDeclaringType().getName(),
                    thisJoinPoint.getSignature().getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * s is the returned value, logged with the static signature; no level is tested in this
     * method.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$2$c29bdfb4(Object s, JoinPoint.StaticPart thisJoinPointStaticPart) {
        ModelSchema.ajc$interField$com_ibm_itim_dataservices_model_ModelSchemaEntryExit$__TRC.exit(Level.DEBUG_MAX,
                thisJoinPointStaticPart.getSignature().getDeclaringType().getName(),
                thisJoinPointStaticPart.getSignature().getName(), s);
    }

    public static final boolean ajc$if_1430()
    {
        return isLoggable;
    }

    /**
     * Every caller shares the one instance made during class initialization.
     */
    public static ModelSchemaEntryExit aspectOf()
    {
        // This is null only when ajc$postClinit threw during class initialization.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_itim_dataservices_model_ModelSchemaEntryExit", ajc$initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    private static void ajc$postClinit()
    {
        ajc$perSingletonInstance = new ModelSchemaEntryExit();
    }
}
