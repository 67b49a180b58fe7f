/*
 * Adds debug-level entry and exit tracing to DynamicRoleSearch through an AspectJ singleton aspect
 * that owns a PDLogger stored as a static field on DynamicRoleSearch. The entry advice first asks
 * the logger whether DEBUG_MAX is enabled and caches the answer in the shared static isLoggable.
 * It then records the method's declaring type, name and arguments only when that flag is set. The
 * exit advice comes in one overload per return kind (Object, each primitive, and void) and passes
 * the return value to the logger's exit call. The ajc$if_ guard methods all report the cached
 * flag, so they reflect whatever the most recent entry advice computed.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Aspect that handles debug and trace log messages (PD Log).
 *
 */
public class DynamicRoleSearchEntryExit  { //dynamic role class
	
	/**
	 * Shared by every traced call on every thread; it stays false until the first entry advice
	 * runs, and each later entry overwrites it.
	 */
	private static boolean isLoggable = false;

	
	// trace logger introduced into DynamicRoleSearch
	public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC() {
		// Creates the trace logger for DynamicRoleSearch and stores it through the setter below,
		// so the field is null until this runs.
		ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC(JLogUtil.getTraceLogger(DynamicRoleSearch.class));
	}

	/**
	 * Reads the logger from the static field that lives on DynamicRoleSearch; every advice method
	 * in this class goes through this getter.
	 */
	public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC() {
		return DynamicRoleSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$__TRC;
	}

	/**
	 * Replaces the logger for all DynamicRoleSearch tracing, since the field it writes is static.
	 */
	public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC(PDLogger logger) {
		DynamicRoleSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$__TRC = logger;
	}
	
	
	//dynamic role public method entry 
	public void ajc$before$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$1$cd102c33(final JoinPoint tjp) { 
		// Rechecks the level on each entry, so a change to the logger's level takes effect at the
		// next traced call; the result also drives every ajc$if_ guard.
		isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().isLoggable(Level.DEBUG_MAX);		
	    if (ajc$if_1100() )		{//if for entry
      
	        final Signature sig = tjp.getSignature();
	       
	        // Uses the full JoinPoint rather than the static part because only the runtime join
	        // point carries the call's argument values.
	        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                tjp.getArgs());
		}
	} 

	//dynamic role public method exit
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$2$c29bdfb4(final Object ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) { 
	       
	        // Exit advice for methods that return a reference type; only the static part is needed
	        // because the logged result is passed in directly.
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	        
	    // The explicit Object cast keeps this call on the reference-taking exit overload.
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
                (Object) ajc$return);
	} 
	
	//Dynamic role public method exit
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$3$8e3a0ceb(final boolean ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
	        // Same pattern as the Object variant, but the boolean stays primitive so the primitive
	        // exit overload is chosen; the char, double, float, long, int, short and byte variants
	        // below follow it.
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	        
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                ajc$return);
	    } 
	    
	    //Dynamic role public method exit
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$4$d4b5197d(final char ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
	       
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	        
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                ajc$return);
	    } 
	    
	    //Dynamic role public method exit
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$5$72ba8b62(final double ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
	       
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	        
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                ajc$return);
	    } 
	    
	    //dynamic role public method exit 
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$6$541d1137(final float ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		       
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	        
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                ajc$return);
	    } 
	    

		//dynamic role method exit
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$7$7da11117(final long ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
	        
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	      
	   ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                 ajc$return);
	    } 
	
		//Dynamic role method exit 
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$8$17eb3104(final int ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
	     
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	        
	    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                ajc$return);
	    } 
	    
	
	    //Dynamic role exit
	    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$9$f5841317(final short ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
	        
	        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
	      
	       ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
	                ajc$return);
	    } 
	    
	    //Dynamic role method exit
		public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$10$e3c940b(final byte ajc$return,final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
		       
		        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
		      
		       ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(),
		                ajc$return);
		    } 
		
		   //Dynamic role public method void return type 
			public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$11$96b80ff(final JoinPoint.StaticPart ajc$thisJoinPointStaticPart) {
			     
			        // Exit advice for void methods: the exit call takes no result argument.
			        final Signature sig = ajc$thisJoinPointStaticPart.getSignature();
			        
			    // Unlike entry, this and the other exit variants call the logger without reading
			    // isLoggable themselves.
			    ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit$com_ibm_itim_dataservices_model_domain_DynamicRoleSearch$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
			    } 
			
	
	  /**
	   * Each ajc$if_ method returns the same cached flag; none reads the logger, so before any
	   * entry advice has run they all return false.
	   */
	  public static final boolean ajc$if_1100()  {
		       return isLoggable;
		    }

		    /**
		     * Identical to ajc$if_1100; the separate names let distinct advice sites test the same
		     * flag.
		     */
		    public static final boolean ajc$if_1101()  {
		         return isLoggable;
		      }

		      public static final boolean ajc$if_1102()  {
		         return isLoggable;
		      }

		      public static final boolean ajc$if_1103()  {
		     
		        return isLoggable;
		     }

		    public static final boolean ajc$if_1104()  {
		      
		     return isLoggable;
		     }

		    public static final boolean ajc$if_1105()  {
		     
		        return isLoggable;
		    }

		    public static final boolean ajc$if_1106()  {
		     
		       return isLoggable;
		    }
		    

		    public static final boolean ajc$if_1107()  {
		        return isLoggable;
		   }

		    public static final boolean ajc$if_1108()  {
		       
		        return isLoggable;
		    }

		    public static final boolean ajc$if_1109()  {
		       		     
		        return isLoggable;
		     }


	
	
	
	// hasAspect() and aspectOf() methods for singleton

	
	public static DynamicRoleSearchEntryExit ajc$perSingletonInstance;

	/**
	 * True once the static initializer has built the singleton; false if that construction threw.
	 */
	public static boolean hasAspect() {
	
		return ajc$perSingletonInstance != null;

	}

	/**
	 * Callers obtain the single aspect instance here before invoking any advice method.
	 */
	public static DynamicRoleSearchEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			
			// Reports the Throwable captured during class initialization, if any, as the cause.
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_DynamicRoleSearchEntryExit", ajc$initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * Builds the one shared instance; it runs only from the static block below.
	 */
	private static void ajc$postClinit() {
		ajc$perSingletonInstance = new DynamicRoleSearchEntryExit();
		
	}

	
	/**
	 * Stays null when construction succeeded; otherwise it holds the failure that aspectOf
	 * reports.
	 */
	private static Throwable ajc$initFailureCause;
	static {
		// Catching Throwable keeps a failed construction from aborting class loading; the error
		// resurfaces only when aspectOf is called.
		try {
			
			ajc$postClinit();
		} catch (final Throwable ajc$initCause) {
			ajc$initFailureCause = ajc$initCause;
	     }
	}

}
