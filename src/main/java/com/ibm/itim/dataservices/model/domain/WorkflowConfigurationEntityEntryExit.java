/*
 * Traces calls on WorkflowConfigurationEntity at DEBUG_MAX through a PDLogger kept in a public
 * static field on that entity class, using AspectJ join points for method names, arguments and
 * return values. The static initializer builds the single instance that aspectOf hands out.
 * interFieldInit must run before any advice, because every advice method calls the logger straight
 * through the get dispatch. The before advice stores whether DEBUG_MAX is on in the static
 * isLoggable. The ajc$if methods read that flag, and the after-returning methods log the exit with
 * the return value, one method per return type.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Stateless apart from its static fields, so the one instance from aspectOf is enough for all
 * advised calls.
 */
public class WorkflowConfigurationEntityEntryExit 
{
	/**
	 * Cache for the entity class, null until interFieldInit first resolves it by name.
	 */
	static Class entityClass;
	/**
	 * If the static initializer failed, callers get NoAspectBoundException carrying the stored
	 * cause instead of a null instance.
	 */
	public static WorkflowConfigurationEntityEntryExit aspectOf() {
	    if (ajc$perSingletonInstance == null) {
	        throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit", initFailureCause);
	    }
	    return ajc$perSingletonInstance;
	}
	/**
	 * False only when building the singleton threw during class initialization.
	 */
	public static boolean hasAspect() {
	    return ajc$perSingletonInstance != null;
	}
	private static void postClinit() {
	    ajc$perSingletonInstance = new WorkflowConfigurationEntityEntryExit();
	}
	/**
	 * Set once by postClinit; stays null if that call threw.
	 */
	public static com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntityEntryExit ajc$perSingletonInstance;
	static {
	    // Tracing starts as off, so the ajc$if guards return false until the first entry advice
	    // runs. Any Throwable is kept in initFailureCause rather than rethrown, so loading this
	    // class still succeeds and the failure shows up later at aspectOf.
	    try {
	        isLoggable = false;
	        postClinit();
	    } catch (Throwable ex) {
	        initFailureCause = ex;
	    }
	}
	/**
	 * Resolves WorkflowConfigurationEntity by name once and caches it in entityClass. It then asks
	 * JLogUtil for that class's trace logger and stores it in the entity's static field through
	 * the set dispatch.
	 */
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC () {
	    Class clazz = entityClass;
			if( clazz == null){
				try {
					clazz = Class.forName("com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntity");
				}
				catch (ClassNotFoundException ex) {
					// The method declares no checked exceptions, so a missing class is rethrown as
					// an Error with the same message.
					throw new NoClassDefFoundError( ex.getMessage() );
				}
				entityClass = clazz;
			}
			ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC( JLogUtil.getTraceLogger( clazz ) );;
	}
	/**
	 * Reads the entity's logger field, which is null until interFieldInit has stored a logger.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC () {
	    return com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$__TRC;
	}
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC (PDLogger __TRC) {
	    com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$__TRC = __TRC;
	}
	


	/**
	 * Shared by every advised call on every thread. It holds the result of the most recent entry
	 * check, not one per call.
	 */
	private static boolean isLoggable;
	/**
	 * Throwable caught while building the singleton, passed on by aspectOf.
	 */
	private static Throwable initFailureCause;
	
    /**
     * Entry logging. The DEBUG_MAX check is stored in isLoggable, which
     * the exit advice guards on.
     */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
        // The level is checked again on each entry, so a change to the logger's configuration
        // takes effect on the next advised call.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            // The full JoinPoint is needed here only for getArgs; the exit advice makes do with
            // the static part.
            Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().entry(Level.DEBUG_MAX,
                sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Handles reference-typed returns; o is whatever the method returned, including null.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        // Class and method names come from the static signature, so no per-call JoinPoint object
        // is needed.
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), o);
    }

    
    /**
     * Each primitive return type has its own advice method; each passes its value unchanged to
     * exit along with the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), b);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$4$d4b5197d(char c, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), c);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), d);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$6$541d1137(float f, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), f);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$7$7da11117(long l, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), l);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$8$17eb3104(int i, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), i);
    }
    
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$9$f5841317(short s, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), s);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$10$e3c940b(byte b, JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName(), b);
    }
    
    /**
     * Void methods have no return value, so exit gets only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart)
    {
        Signature sig = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntityEntryExit$com_ibm_itim_dataservices_model_domain_WorkflowConfigurationEntity$__TRC().exit(Level.DEBUG_MAX,
            sig.getDeclaringType().getName(), sig.getName());
    
    }

    // Guards for the exit advice: they run only if entry logging was enabled.
    public static final boolean ajc$if_1220() {
        // Each guard only returns the stored flag and never checks the logger level again. A level
        // change between entry and return is therefore not seen until the next entry advice.
        return isLoggable;
    }

    public static final boolean ajc$if_1221() {
        return isLoggable;
    }

    public static final boolean ajc$if_1222() {
        return isLoggable;
    }

    public static final boolean ajc$if_1223() {
        return isLoggable;
    }

    public static final boolean ajc$if_1224() {
        return isLoggable;
    }

    public static final boolean ajc$if_1225() {
        return isLoggable;
    }

    public static final boolean ajc$if_1226() {
        return isLoggable;
    }

    public static final boolean ajc$if_1227() {
        return isLoggable;
    }

    public static final boolean ajc$if_1228() {
        return isLoggable;
    }

    public static final boolean ajc$if_1229() {
        return isLoggable;
    }

}
