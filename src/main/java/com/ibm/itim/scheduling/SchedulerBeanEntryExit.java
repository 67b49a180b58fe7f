/*
 * Traces entry to and exit from SchedulerBean methods at Level.DEBUG_MAX through a PDLogger stored
 * in a static field on SchedulerBean. The field init method looks up the SchedulerBean class once
 * and stores its trace logger from JLogUtil. Every later logger access goes through the get and
 * set dispatch methods. The before method sets the shared static isLoggable flag and logs the
 * method's class, name and arguments. The ajc$if_ methods return that flag, and the afterReturning
 * methods log the method's result. One instance is built in the static initializer and handed out
 * by aspectOf.
 */
package com.ibm.itim.scheduling;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.Signature;

public class SchedulerBeanEntryExit {

    /**
     * Shared by every thread and every traced call, so it holds whatever the most recent before
     * call computed; the static block starts it as false.
     */
    private static boolean isLoggable;

    /**
     * Class.forName runs only while schedulerBeanClass is null; later calls reuse the cached
     * class. A ClassNotFoundException is rethrown as NoClassDefFoundError carrying the same
     * message.
     */
    public static void ajc$interFieldInit$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC() {
        Class c = null;
        if (null != (c = schedulerBeanClass)) {
        }
        else
        {
        	try {
				c = schedulerBeanClass = Class.forName("com.ibm.itim.scheduling.SchedulerBean");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
        }
        // The advice methods read the logger through the get dispatcher, so they depend on this
        // call having stored one first.
        ajc$interFieldSetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC(JLogUtil.getTraceLogger(c));
    }    

    /**
     * Reads the logger field that lives on SchedulerBean, not on this class.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC() {
        return SchedulerBean.ajc$interField$com_ibm_itim_scheduling_SchedulerBeanEntryExit$__TRC;
    }

    /**
     * Writes the logger field on SchedulerBean; the field init method is its only caller here.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC(PDLogger logger) {
        SchedulerBean.ajc$interField$com_ibm_itim_scheduling_SchedulerBeanEntryExit$__TRC = logger;
    }

    /**
     * Asks the logger on every call instead of caching the answer, so a change to the trace level
     * takes effect at the next traced method. Arguments are fetched only when DEBUG_MAX is
     * enabled.
     */
    public void ajc$before$com_ibm_itim_scheduling_SchedulerBeanEntryExit$1$cd102c33(JoinPoint thisJoinPoint) {
        isLoggable = ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().isLoggable(Level.DEBUG_MAX);
        if (isLoggable) {
            Signature signature = thisJoinPoint.getSignature();
            ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().entry(Level.DEBUG_MAX, signature.getDeclaringType().getName(), 
                    signature.getName(), thisJoinPoint.getArgs());
        }
    }

    /**
     * Unlike the before method, each afterReturning method calls exit without checking isLoggable
     * itself.
     */
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$2$c29bdfb4(Object returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }

    /**
     * This and the following typed variants repeat the Object version for boolean, char, double,
     * float, long, int, short and byte results.
     */
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$3$8e3a0ceb(boolean returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$4$d4b5197d(char returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$5$72ba8b62(double returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$6$541d1137(float returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$7$7da11117(long returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$8$17eb3104(int returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$9$f5841317(short returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }
    
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$10$e3c940b(byte returnValue, org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName(), returnValue);
    }

    /**
     * Covers methods with no result, so exit gets only the class and method names.
     */
    public void ajc$afterReturning$com_ibm_itim_scheduling_SchedulerBeanEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart joinPoint) {
        Signature signature = joinPoint.getSignature();
        ajc$interFieldGetDispatch$com_ibm_itim_scheduling_SchedulerBeanEntryExit$com_ibm_itim_scheduling_SchedulerBean$__TRC().exit(Level.DEBUG_MAX, signature.getDeclaringType().getName(),
                signature.getName());
    }

    /**
     * Each of the ten ajc$if_ methods returns the flag as last set by the before method, not the
     * logger's current state.
     */
    public static final boolean ajc$if_3280() {
		return isLoggable;
	}

	public static final boolean ajc$if_3281() {
		return isLoggable;
	}

	public static final boolean ajc$if_3282() {
		return isLoggable;
	}

	public static final boolean ajc$if_3283() {
		return isLoggable;
	}

	public static final boolean ajc$if_3284() {
		return isLoggable;
	}

	public static final boolean ajc$if_3285() {
		return isLoggable;
	}

	public static final boolean ajc$if_3286() {
		return isLoggable;
	}

	public static final boolean ajc$if_3287() {
		return isLoggable;
	}

	public static final boolean ajc$if_3288() {
		return isLoggable;
	}

	public static final boolean ajc$if_3289() {
		return isLoggable;
	}

	static {
		// Any Throwable from building the singleton is kept instead of thrown, so class
		// initialization still completes and aspectOf can report the cause later.
		try {
			isLoggable = false;
			com.ibm.itim.scheduling.SchedulerBeanEntryExit.postClinit();
		} catch (Throwable e) {
			initFailureCause = e;
	    }
	}

	 /**
	  * Stays null unless the static initializer caught a failure.
	  */
	 private static Throwable initFailureCause;
	 /**
	  * Null only if postClinit failed; aspectOf and hasAspect both test it.
	  */
	 public static SchedulerBeanEntryExit ajc$perSingletonInstance;
	 
	 /**
	  * For example, if the constructor had thrown, this throws NoAspectBoundException naming the
	  * aspect and carrying initFailureCause.
	  */
	 public static SchedulerBeanEntryExit aspectOf() {
		if (ajc$perSingletonInstance == null) {
			throw new NoAspectBoundException(
					"com_ibm_itim_scheduling_SchedulerBeanEntryExit", initFailureCause);
		}
		return ajc$perSingletonInstance;
	 }

	 /**
	  * Returns true exactly when aspectOf would return an instance rather than throw.
	  */
	 public static boolean hasAspect() {
		if (ajc$perSingletonInstance != null) {
			return true;
		} else {
			return false;
		}
	 }

	 /**
	  * Called only from the static block after isLoggable is reset.
	  */
	 private static void postClinit() {
		ajc$perSingletonInstance = new SchedulerBeanEntryExit();
	 }
    
    /**
     * Cache for the SchedulerBean class; it is filled on the first field init call.
     */
    static Class schedulerBeanClass;
}
