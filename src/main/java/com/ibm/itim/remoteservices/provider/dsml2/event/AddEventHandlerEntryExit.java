/*
 * Traces entry to and normal return from methods of AddEventHandler as an AspectJ singleton
 * aspect, logging through a trace logger kept in a static field on that class. The static
 * initializer creates the one instance that aspectOf hands out. The field-init method looks up
 * AddEventHandler and stores its trace logger through the set dispatcher, and every advice reads
 * it back through the get dispatcher. The before advice saves in isLoggable whether DEBUG_MAX
 * tracing is on, and logs the arguments when it is; the numbered ajc$if methods return that flag.
 * The after-returning advice has one variant per return kind (Object, each primitive, and void)
 * and logs the method's result at DEBUG_MAX.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

public class AddEventHandlerEntryExit {
     
	 /**
	  * Each run of the before advice overwrites this flag and the ajc$if methods read it, so it
	  * holds the answer for the most recent entry. It starts false, so those methods return false
	  * until the before advice first runs.
	  */
	 private static boolean isLoggable = false;

	 /**
	  * Holds whatever postClinit threw during static initialization, so aspectOf can pass it on as
	  * the cause. It stays null when creation succeeded.
	  */
	 private static Throwable initFailureCause;

     public static AddEventHandlerEntryExit aspectOf() {
        // The field is still null only when creation in the static initializer failed. In that
        // case every call throws a NoAspectBoundException carrying initFailureCause.
        if (ajc$perSingletonInstance == null) {
            throw new 
                 org.aspectj.lang.NoAspectBoundException(
                     "com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit",
                     initFailureCause);
        }
        return ajc$perSingletonInstance;
    }
    
    public static boolean hasAspect() {
        // True only when static initialization created the instance, so callers can test this
        // before calling aspectOf, which would otherwise throw.
        return (ajc$perSingletonInstance != null);
    }
    
    /**
     * Called only from the static initializer, inside a try, so a failure is recorded instead of
     * stopping the class from loading.
     */
    private static void postClinit() {
        ajc$perSingletonInstance = new AddEventHandlerEntryExit();
    }

    /**
     * Resolves AddEventHandler once and caches the Class in addEventHandlerClass. It then asks
     * JLogUtil for that class's trace logger and stores it on AddEventHandler. Later calls reuse
     * the cached Class but fetch and store the logger again.
     */
    public static void ajc$interFieldInit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC() {
         Class instidClass = addEventHandlerClass;
         if (instidClass == null) {
             try {
                 instidClass = Class.forName("com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler");
             } catch (java.lang.ClassNotFoundException e) {
                 // A missing class surfaces as NoClassDefFoundError carrying the lookup's message,
                 // an unchecked Error rather than the checked exception.
                 throw new java.lang.NoClassDefFoundError(e.getMessage());
             }
             addEventHandlerClass = instidClass;
         }
         ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC(com.ibm.itim.logging.JLogUtil.getTraceLogger(instidClass)); 
    }
    
    public static com.ibm.log.PDLogger ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC() {
        // Reads the static field on AddEventHandler at every call, so each advice uses whichever
        // logger the set dispatcher stored last.
        return com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$__TRC;
    }

    public static void ajc$interFieldSetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC(com.ibm.log.PDLogger logger) {
         com.ibm.itim.remoteservices.provider.dsml2.event.AddEventHandler.ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$__TRC = logger;
    }

    public void ajc$before$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {
         // The level check is redone on every entry and saved before anything is logged, so
         // turning DEBUG_MAX on or off takes effect at the next call.
         isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().isLoggable(com.ibm.log.Level.DEBUG_MAX);
         if (isLoggable) {
              // The signature and argument array are fetched only when tracing is on, so nothing
              // is built when it is off.
              org.aspectj.lang.Signature sig = 
                 thisJoinPoint.getSignature(); 
             // Logs the declaring class's name, the method name and the argument array. For
             // example, a call with two arguments logs both values.
             ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().entry(
                 com.ibm.log.Level.DEBUG_MAX,
                 sig.getDeclaringType().getName(),
                 sig.getName(),
                 thisJoinPoint.getArgs());
         }
    }

    /**
     * Unlike the before advice, this method does no level check of its own. It uses only the
     * static part of the join point, so no argument array is built on return.
     */
    public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$2$c29bdfb4(Object retObj, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
         org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
         ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(
                 com.ibm.log.Level.DEBUG_MAX,
                 sig.getDeclaringType().getName(),
                 sig.getName(),
                 retObj);
    }

	/**
	 * Same exit logging as the Object variant, here for a boolean result. Each primitive return
	 * type has its own method, so the value is passed to exit as that primitive.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$3$8e3a0ceb(boolean retBool, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retBool);	
   	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$4$d4b5197d(char retChar, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retChar);	
   	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$5$72ba8b62(double retDouble, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retDouble);	
   	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$6$541d1137(float retFloat, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retFloat);	
   	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$7$7da11117(long retLong, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retLong);	
   	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$8$17eb3104(int retInt, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retInt);	
   	}

	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$9$f5841317(short retShort, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retShort);	
   	}

	/**
	 * The byte variant works like the others: it takes the signature from the static part and logs
	 * the class name, method name and result.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$10$e3c940b(byte retByte, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName(), retByte);	
   	}

	/**
	 * For methods returning void, exit is called with no result value.
	 */
	public void ajc$afterReturning$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
      	org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
      	ajc$interFieldGetDispatch$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandlerEntryExit$com_ibm_itim_remoteservices_provider_dsml2_event_AddEventHandler$__TRC().exit(com.ibm.log.Level.DEBUG_MAX,
                            sig.getDeclaringType().getName(), sig.getName());	
   	}	

   	// Conditions read by the if() pointcuts
   	public static final boolean ajc$if_2020() {
      	// Returns the flag as last set by the before advice. All ten ajc$if methods, 2020 through
      	// 2029, have this same body.
      	return isLoggable;
   	}

   	public static final boolean ajc$if_2021() {
      	return isLoggable;
   	}

    public static final boolean ajc$if_2022() {
          return isLoggable;
    }

    public static final boolean ajc$if_2023() {
          return isLoggable;
    }
	
	public static final boolean ajc$if_2024() {
      	return isLoggable;
   	}
	
	public static final boolean ajc$if_2025() {
      	return isLoggable;
   	}
	
	public static final boolean ajc$if_2026() {
      	return isLoggable;
   	}
	
	public static final boolean ajc$if_2027() {
      	return isLoggable;
   	}
	
	public static final boolean ajc$if_2028() {
      	return isLoggable;
   	}

	public static final boolean ajc$if_2029() {
      	return isLoggable;
   	}	
    /**
     * Assigned only by postClinit. It stays null when creation fails, which is the state aspectOf
     * and hasAspect test.
     */
    public static AddEventHandlerEntryExit ajc$perSingletonInstance;

	/**
	 * Cache for the AddEventHandler Class looked up by the field-init method; it is null until
	 * that method first runs.
	 */
	static Class addEventHandlerClass;
	
	static {
        try {
            // Catches Throwable, so a failing constructor leaves the class loaded but with no
            // instance. The cause then reaches callers through aspectOf.
            postClinit();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }
}
