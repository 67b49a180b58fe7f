/*
 * Tracing aspect for OrganizationEntity that logs method entry and exit at DEBUG_MAX. Its trace
 * logger lives in a static field on OrganizationEntity, which the init method sets and the get and
 * set dispatch methods read and write. The before call reads the logger level into a shared static
 * flag and logs the method's declaring type, name and arguments. There is one after-returning
 * method per return type plus a void variant, and each logs the exit. The numbered guard methods
 * return that same flag, so callers decide whether to make the exit call at all. The single
 * instance is made during class initialization; any failure there is saved and reported later by
 * aspectOf.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class OrganizationEntityEntryExit {

    /**
     * A single flag shared by every traced call. Each before call overwrites it, and every guard
     * method reads it.
     */
    private static boolean isLoggable = false;
	
	/** Set the tracing logger */
    public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC() {
 
        // Resolves the OrganizationEntity class only once, caches it in ajc$ownerClass, then
        // stores the trace logger for that class on OrganizationEntity.
        Class c = ajc$ownerClass;
	if (c == null) {
	    try {
		c = Class.forName("com.ibm.itim.dataservices.model.domain.OrganizationEntity");
	    } catch (ClassNotFoundException e) {
		// ClassNotFoundException is rethrown as NoClassDefFoundError, an unchecked error, because
		// this method declares no exceptions.
		throw new NoClassDefFoundError(e.getMessage());
	    }
	    ajc$ownerClass = c;
	}
	/* Get the tracing logger */
	ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC(JLogUtil.getTraceLogger(c));
    }
    
	/**
	 * Cached owner class; it stays null until the init method first resolves it.
	 */
	static Class ajc$ownerClass;
	
	/**
	 * Returns the logger held on OrganizationEntity; it is null until the init method has run.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC() {
        return OrganizationEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$__TRC;
    }
    
    public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC(PDLogger logger) {
        OrganizationEntity.ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$__TRC = logger;
    }

    public void ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        // The level is checked again on every call, so a change to the logger level shows up in
        // the next traced call and its exit guard.
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().isLoggable(Level.DEBUG_MAX);
		if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            // Entry logging records the declaring type's name, the method name and the join
            // point's arguments, which is empty for OrganizationEntity's traced methods.
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Variant for object results; OrganizationEntity.getLogicalNameContext passes its CompoundDN
     * here.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$2$c29bdfb4(Object retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    /**
     * The same exit pattern is repeated for each primitive return type from boolean to byte; only
     * the retVal type differs.
     */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$3$8e3a0ceb(boolean retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$4$d4b5197d(char retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$5$72ba8b62(double retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$6$541d1137(float retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$7$7da11117(long retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$8$17eb3104(int retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$9$f5841317(short retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }

    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$10$e3c940b(byte retVal, JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), retVal);
    }
	
	/**
	 * Variant for void methods, which logs exit without a value; OrganizationEntity.remove calls
	 * it.
	 */
	public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
		Signature signature = thisJoinPointStaticPart.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationEntity$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
    }

	// Trace guards checked by the woven code before the after-returning advice
	public final static boolean ajc$if_940() {
		// All ten guards from 940 to 949 return the same flag; only 940 and 949 are called by
		// OrganizationEntity.
		return isLoggable;
	}

	public final static boolean ajc$if_941() {
		return isLoggable;
	}

	public final static boolean ajc$if_942() {
		return isLoggable;
	}

	public final static boolean ajc$if_943() {
		return isLoggable;
	}

	public final static boolean ajc$if_944() {
		return isLoggable;
	}

	public final static boolean ajc$if_945() {
		return isLoggable;
	}

	public final static boolean ajc$if_946() {
		return isLoggable;
	}

	public final static boolean ajc$if_947() {
		return isLoggable;
	}

	public final static boolean ajc$if_948() {
		return isLoggable;
	}
	
	public final static boolean ajc$if_949() {
		return isLoggable;
	}
	
	/**
	 * Set once by ajc$postClinit, and it stays null if creating the instance threw.
	 */
	public static OrganizationEntityEntryExit ajc$perSingletonInstance = null;

	public static OrganizationEntityEntryExit aspectOf() {
	    // A missing instance causes a NoAspectBoundException carrying the cause saved during
	    // initialization.
	    if (ajc$perSingletonInstance == null) {
		throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_OrganizationEntityEntryExit", ajc$initFailureCause);
	    }
	    return ajc$perSingletonInstance;
	}

	    public static boolean hasAspect() {
	    // Reports whether the singleton was created, without throwing.
	    if(ajc$perSingletonInstance != null) {
		   return true;
	        } else {
		   return false;
	        }
	}

	/**
	 * Holds the Throwable from a failed singleton creation so aspectOf can report it.
	 */
	private static Throwable ajc$initFailureCause;

	static {
		try {
            // Catching every Throwable here keeps a failed instance creation from failing class
            // initialization; the failure is saved and shows up only when aspectOf is called.
            ajc$postClinit();
	    } catch (Throwable e) {
		    ajc$initFailureCause = e;
	    }
	}

	private static void ajc$postClinit() {
	    // Creates the single aspect instance that aspectOf returns.
	    ajc$perSingletonInstance = new OrganizationEntityEntryExit();
	}
}
