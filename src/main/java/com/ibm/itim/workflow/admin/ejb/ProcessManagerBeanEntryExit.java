/*
 * Traces entry to and exit from ProcessManagerBean methods through a trace logger at DEBUG_MAX
 * level, and is built as a singleton AspectJ aspect class. The logger lives in a static field on
 * ProcessManagerBean, which this class reads and writes through its get and set dispatch methods.
 * The field init method resolves the bean class and installs that logger, and it must run before
 * any advice. The before advice decides whether tracing is enabled and caches the answer in a
 * static flag, which the ajc$if_ methods return. Each after-returning method logs an exit line for
 * one return type.
 */
package com.ibm.itim.workflow.admin.ejb;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class ProcessManagerBeanEntryExit { 
	
		/**
		 * Written by every before advice and read by the ajc$if_ methods. Because it is static,
		 * one value is shared by all calls and threads and reflects the latest entry check.
		 */
		private static boolean isLoggable; 
	
	    /**
	     * Holds whatever the static initializer caught while creating the singleton, so that
	     * aspectOf can report it as the cause.
	     */
	    private static Throwable initFailureCause;
	      
	    /**
	     * Created once in postClinit. It stays null if that step threw, and then aspectOf fails
	     * and hasAspect returns false.
	     */
	    public static ProcessManagerBeanEntryExit ajc$perSingletonInstance;
	    
	    /**
		 * Reference to the extended class.
		 */
		static Class processManagerBeanClass;
	
	    
	    /**
		 * Initialize all the inter-type field values.
		 */
		public static void ajc$interFieldInit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC() {
			// Reuses the cached class when it is present, so later calls skip the Class.forName
			// lookup.
			Class c = processManagerBeanClass;
			if (c == null) {
				try {
					c = Class.forName("com.ibm.itim.workflow.admin.ejb.ProcessManagerBean");
				} catch (ClassNotFoundException e) {
					// A missing bean class becomes an Error carrying the lookup message, since
					// this method declares no checked exceptions.
					throw new NoClassDefFoundError(e.getMessage());
				}
				processManagerBeanClass = c;
			}
			// Installs a trace logger keyed on the bean class into the bean's static field. Until
			// this runs, the advice below reads whatever that field already held.
			ajc$interFieldSetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC(JLogUtil.getTraceLogger(c)); 
		}

		/**
		 * Retrieve the logger.
		 * 
		 * @return the logger.
		 */
		public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC() {
			// Every advice method fetches the logger through this call on each use rather than
			// holding its own reference, so a logger set later is picked up at once.
			return ProcessManagerBean.ajc$interField$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$__TRC;
		}

		/**
		 * @param log The logger to set.
	     */
		public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC(PDLogger log) {
			// The field is static, so this replaces the logger for all bean instances.
			ProcessManagerBean.ajc$interField$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$__TRC = log;
		}
		
		/**
		 * Setup for before execution.
		 * 
		 * @param thisJoinPoint the join point.
	     */
	    public void ajc$before$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
	
			// Checked on every entry, so a change to the logger's level takes effect at the next
			// call. The answer is also stored for the ajc$if_ methods.
			isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().isLoggable(Level.DEBUG_MAX);
			
			if (isLoggable) {
				// The signature and arguments are fetched only when DEBUG_MAX tracing is enabled.
				Signature signature = thisJoinPoint.getSignature();		
				// For a call m(42) on the bean, the entry line carries the declaring class name,
				// the method name m, and an arguments array holding 42.
				ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), thisJoinPoint.getArgs());
	    	}
	    }
		
		/**
		 * Setup for after returning of execution.
		 * 
		 * @param returnedValue the returned value.
		 * @param thisJoinPointStaticPart the join point.
	     */
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$2$c29bdfb4(Object returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
			Signature signature = thisJoinPointStaticPart.getSignature();	
			// Unlike the before advice, this does not consult isLoggable itself; it calls exit at
			// DEBUG_MAX every time and passes the reference return value as it is.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
	    }
	    
	// boolean
		
		public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$3$8e3a0ceb(boolean returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	
	    	// Each primitive overload from here on repeats the Object variant with a typed
	    	// parameter, handing the returned primitive straight to exit. Only the parameter type
	    	// differs among them.
	    	Signature signature = thisJoinPointStaticPart.getSignature();	
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);		
	    }
	    
	// char
		
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$4$d4b5197d(char returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();		
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
		}
	    
	// double
	    
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$5$72ba8b62(double returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();		
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
		}
	    
	// float
	    
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$6$541d1137(float returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();		
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
		}
	   
	// long
		
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$7$7da11117(long returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();		
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
		}
	   
	// int
	    
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$8$17eb3104(int returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();	
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);		
		}
	   
	// short
	    
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$9$f5841317(short returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();	
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);		
		}
	    
	// byte
		
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$10$e3c940b(byte returnedValue, JoinPoint.StaticPart thisJoinPointStaticPart) {
		
	    	Signature signature = thisJoinPointStaticPart.getSignature();		
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName(), returnedValue);
		}
	    
	// void
	    
	    public void ajc$afterReturning$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$11$96b80ff(JoinPoint.StaticPart thisJoinPointStaticPart) {
	    
	    	Signature signature = thisJoinPointStaticPart.getSignature();		
			// Nothing is returned, so exit receives just the level, the class name and the method
			// name.
			ajc$interFieldGetDispatch$com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit$com_ibm_itim_workflow_admin_ejb_ProcessManagerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(), signature.getName());
					
	  }
		
		/**
		 * Get true if loggable in the specified method.
		 * 
		 * @return true if loggable in the specified method.
	     */
	    public static final boolean ajc$if_590() { 
	        // Ten such methods, numbered 590 to 599, all return the same cached flag. Each
	        // therefore reports the most recent before advice, which may belong to a different
	        // call on another thread.
	        return isLoggable;
	    } 
	    
	    
		public static final boolean ajc$if_591() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_592() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_593() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_594() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_595() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_596() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_597() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_598() { 
			return isLoggable;
		} 
	      
		public static final boolean ajc$if_599() { 
			return isLoggable;
		} 
	    
	   
	    
	    
	    /**
	    * Returns the singleton aspect instance. 
	    */
		public static ProcessManagerBeanEntryExit aspectOf() {
	        // When postClinit threw, this fails with the captured cause, so the original error
	        // surfaces instead of a bare null.
	        if (ajc$perSingletonInstance == null) {
	            throw new NoAspectBoundException("com_ibm_itim_workflow_admin_ejb_ProcessManagerBeanEntryExit",initFailureCause);
	        } else {
	            return ajc$perSingletonInstance;
	        }
	    }
	    
	    /**
	     * Tells whether the singleton aspect instance exists.
	     *
	     * @return      true if the aspect instance exists
	     */
	    public static boolean hasAspect() {
	        // Lets callers test for the instance without triggering the exception that aspectOf
	        // would throw.
	        if (ajc$perSingletonInstance != null) {
	            return true;
	        } else {
	            return false;
	        }
	    }
	    
	    
	    static {
	        try {
	            // Set first, so the flag reads false before any advice runs, even if creating the
	            // instance then throws.
	            isLoggable = false;
	            postClinit();
	        } catch(Throwable inFailure) {
	            // Catching the failure keeps class loading from failing; the cause is kept for
	            // aspectOf to report.
	            initFailureCause = inFailure;
	        }
	    }
	    
	    
	    private static void postClinit() {
	        // This is the only place the singleton is created, so its existence depends on this
	        // static initialization succeeding.
	        ajc$perSingletonInstance = new ProcessManagerBeanEntryExit();  
	    }


}
