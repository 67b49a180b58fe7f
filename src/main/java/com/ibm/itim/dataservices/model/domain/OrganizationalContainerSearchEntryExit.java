/*
 * Traces entry to and normal return from methods of OrganizationalContainerSearch at
 * Level.DEBUG_MAX, through a PDLogger held in a static field of that class. A single instance is
 * created during class initialization and handed out by aspectOf. The logger field is filled by
 * the ajc$interFieldInit method and is then read and written only through the two dispatch
 * methods. The entry advice refreshes the shared isLoggable flag from the logger on every call,
 * and the ajc$if_ methods return that flag.
 */
package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

/**
 * Entry/exit trace aspect for OrganizationalContainerSearch.
 */
public class OrganizationalContainerSearchEntryExit
{                

	/**
	 * Shared by all threads and traced calls. It is false until the first entry advice runs and is
	 * then overwritten on each entry.
	 */
	private static boolean isLoggable;

	/**
	 * Keeps any Throwable thrown while creating the singleton, so aspectOf can attach it as the
	 * cause.
	 */
	private static Throwable initFailureCause;

	/**
	 * Null only if static initialization failed; aspectOf and hasAspect test it.
	 */
	public static OrganizationalContainerSearchEntryExit ajc$perSingletonInstance;

	/**
	 * Class object for OrganizationalContainerSearch, resolved on first use and reused afterwards.
	 */
	static Class traceClass;

	static {
		// Catching Throwable keeps a failure here from failing class loading; the failure surfaces
		// later from aspectOf instead.
		try {
			isLoggable = false;
			postClinit();
		} catch(Throwable __initFailure) {
			initFailureCause = __initFailure;
		}
	}
    
   /**
    * Initializes the trace logger introduced into OrganizationalContainerSearch.
    */
   public static void ajc$interFieldInit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC() {
      // Resolves OrganizationalContainerSearch by name only when no earlier call stored it. It
      // then asks JLogUtil for that class's trace logger and stores it in the search class through
      // the set dispatch.
      Class class$ = traceClass;
      if (class$ == null) {
         try { 
            class$ = Class.forName("com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch");
         } catch (ClassNotFoundException e) {
            // A missing class is rethrown as NoClassDefFoundError with the original message, so
            // callers see an Error rather than a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
         }
         traceClass = class$;
      }
      ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC(JLogUtil.getTraceLogger(class$));
   }

public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC(){
   // Reads the logger field owned by OrganizationalContainerSearch; every advice method gets its
   // logger through here.
   return OrganizationalContainerSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$__TRC;
}

public static void ajc$interFieldSetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC(PDLogger aTraceLogger){
   // Called from the init method with the logger obtained from JLogUtil.
   OrganizationalContainerSearch.ajc$interField$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$__TRC = aTraceLogger;
}
           
    /* Advice on method entry */
    public void ajc$before$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$1$cd102c33(JoinPoint thisJoinPoint)
    {
    	// The flag is recomputed before every traced method runs, so a change in the logger's
    	// level takes effect at the next entry.
    	isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().isLoggable(Level.DEBUG_MAX);
        
        if ( isLoggable )
        {
            // The entry record carries the declaring type name, the method name and the call's
            // argument array.
            final Signature sig = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().entry(
            		Level.DEBUG_MAX, 
                    sig.getDeclaringType().getName(), 
                    sig.getName(), 
                    thisJoinPoint.getArgs());
         }

    }
    
    /* Advice for methods that return an object */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$2$c29bdfb4(Object o, JoinPoint.StaticPart staticJoinPoint)
    {
        // Logs the returned object as the exit value; unlike the entry advice, this method makes
        // no level check.
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                o);
    }
    
    /* Advice for methods that return boolean */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$3$8e3a0ceb(boolean b, JoinPoint.StaticPart staticJoinPoint)
    {
        // The exit variants for boolean, char, double, float, long, int, short and byte follow the
        // same steps, each passing its primitive result to the matching exit overload of the
        // logger.
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                b);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$4$d4b5197d(char i, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                i);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$5$72ba8b62(double d, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                d);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$6$541d1137(float f, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                f);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$7$7da11117(long l, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                l);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$8$17eb3104(int i, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                i);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$9$f5841317(short i, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                i);
    }
    
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$10$e3c940b(byte i, JoinPoint.StaticPart staticJoinPoint)
    {
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName(), 
                i);
    }
         
    /* Advice for void methods */
    public void ajc$afterReturning$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$11$96b80ff(JoinPoint.StaticPart staticJoinPoint)
    {
        // Void methods have no result, so exit is logged with only the type and method names.
        final Signature sig = staticJoinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit$com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearch$__TRC().exit(
        		Level.DEBUG_MAX, 
                sig.getDeclaringType().getName(), 
                sig.getName());
    }
	
	/**
	 * Each of the ten ajc$if_ methods returns the static flag, so all give the same answer: the
	 * outcome of the latest entry check, which may come from another thread's call.
	 */
	public static final boolean ajc$if_1200() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1201() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1202() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1203() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1204() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1205() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1206() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1207() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1208() { 
		return isLoggable; 
	}
	
	public static final boolean ajc$if_1209() { 
		return isLoggable; 
	}	
	
	/**
	 * Throws NoAspectBoundException, with the saved initialization failure as cause, when the
	 * singleton was never created.
	 */
	public static OrganizationalContainerSearchEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException("com_ibm_itim_dataservices_model_domain_OrganizationalContainerSearchEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}
	
	/**
	 * Returns true exactly when the singleton exists, so callers can test before calling aspectOf.
	 */
	public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) return true;
		else return false;
	}
	
	/**
	 * Runs from the static initializer after isLoggable is cleared; any exception from the
	 * constructor is caught there and recorded.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new OrganizationalContainerSearchEntryExit();
	}
	
}
