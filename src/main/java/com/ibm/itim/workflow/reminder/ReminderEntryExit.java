/*
 * Wraps Reminder's methods with DEBUG_MAX entry and exit tracing, using the same singleton aspect
 * layout as the workflow query tracer. A static logger field on Reminder is filled by the init
 * method, which loads Reminder by name, asks JLogUtil for its trace logger and writes it through
 * the set dispatcher; all logging reads it back through the get dispatcher. Entry tracing checks
 * the level, saves the result in the static isLoggable flag and logs the arguments. Each exit
 * method logs the returned value for its return type without checking again, and the static block
 * builds the instance behind aspectOf.
 */
package com.ibm.itim.workflow.reminder;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

public class ReminderEntryExit {

    /**
     * Cache for the Reminder Class object, filled by the init method on its first successful
     * lookup and null before that.
     */
    static Class reminderClass;

    public ReminderEntryExit() {
        super();
    }

    // set the trace logger of Reminder, resolving and caching its class on first use
    public static void ajc$interFieldInit$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC() {
        // Starts from the cached class, so repeated initialisation skips the reflective lookup.
        Class logClass = reminderClass;
        if (logClass == null) {
            try {
                logClass = Class.forName("com.ibm.itim.workflow.reminder.Reminder");
            } catch (ClassNotFoundException e) {
                // The checked exception becomes an unchecked NoClassDefFoundError with the same
                // message; reminderClass is left null, so a later call tries again.
                throw new NoClassDefFoundError(e.getMessage());
            }
            reminderClass = logClass;
        }
        // The advice methods call methods on the logger held in this field, so this store has to
        // happen before the first traced call reaches them.
        ajc$interFieldSetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC(JLogUtil.getTraceLogger(logClass));
    }

    /**
     * Every logging call in this class fetches the logger through here, so it sees the latest
     * value written by the set dispatcher.
     */
    public static PDLogger ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC() {
        return com.ibm.itim.workflow.reminder.Reminder.ajc$interField$com_ibm_itim_workflow_reminder_ReminderEntryExit$__TRC;
    }

    /**
     * Only the init method above calls this writer within this class.
     */
    public static void ajc$interFieldSetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC(PDLogger aLogger) {
        com.ibm.itim.workflow.reminder.Reminder.ajc$interField$com_ibm_itim_workflow_reminder_ReminderEntryExit$__TRC = aLogger;
    }

    // Result of the last logger level check; returned by the pointcut guards below.
    
    private static boolean isLoggable = false;
    
   	/**
   	 * Set only when the static block catches a failure; aspectOf passes it along as the cause of
   	 * its exception.
   	 */
   	private static Throwable initFailureCause;
   	/**
   	 * Null means setup failed; hasAspect and aspectOf both decide on that.
   	 */
   	public static ReminderEntryExit ajc$perSingletonInstance;
    
    /**
     * Runs the level test on every entry and caches it in the static flag before deciding whether
     * to log. Reading the signature and argument array is skipped when DEBUG_MAX is off. The flag
     * is shared by all threads and traced methods, so the latest entry check wins.
     */
    public void ajc$before$com_ibm_itim_workflow_reminder_ReminderEntryExit$1$cd102c33(org.aspectj.lang.JoinPoint thisJoinPoint) {
        isLoggable = ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().isLoggable(Level.DEBUG_MAX);
        if ( isLoggable ) {
            org.aspectj.lang.Signature sig = thisJoinPoint.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().entry(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), thisJoinPoint.getArgs());
        }
    }
    
    /**
     * Logs an object result together with the declaring type and method name; the level is not
     * tested here.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$2$c29bdfb4(Object returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }
    
    /**
     * Boolean counterpart of the method above; the char, double, float, long, int, short and byte
     * versions that follow are identical apart from the value type.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$3$8e3a0ceb(boolean returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$4$d4b5197d(char returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$5$72ba8b62(double returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$6$541d1137(float returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$7$7da11117(long returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$8$17eb3104(int returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$9$f5841317(short returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$10$e3c940b(byte returnValue, org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName(), returnValue);
    }

    /**
     * Void methods have no result, so the exit overload taking only the two names is used.
     */
    public void ajc$afterReturning$com_ibm_itim_workflow_reminder_ReminderEntryExit$11$96b80ff(org.aspectj.lang.JoinPoint.StaticPart thisJoinPointStaticPart) {
            org.aspectj.lang.Signature sig = thisJoinPointStaticPart.getSignature();
            ReminderEntryExit.ajc$interFieldGetDispatch$com_ibm_itim_workflow_reminder_ReminderEntryExit$com_ibm_itim_workflow_reminder_Reminder$__TRC().exit(Level.DEBUG_MAX, sig.getDeclaringType().getName(), sig.getName());
    }

    /**
     * Each of the ten guard accessors returns the same static flag, reflecting whichever entry
     * check ran last.
     */
    public static final boolean ajc$if_550(){
		return isLoggable;
	}

	public static final boolean ajc$if_551(){
		return isLoggable;
	}

	public static final boolean ajc$if_552(){
		return isLoggable;
	}

	public static final boolean ajc$if_553(){
		return isLoggable;
	}

	public static final boolean ajc$if_554(){
		return isLoggable;
	}

	public static final boolean ajc$if_555(){
		return isLoggable;
	}

	public static final boolean ajc$if_556(){
		return isLoggable;
	}

	public static final boolean ajc$if_557(){
		return isLoggable;
	}

	public static final boolean ajc$if_558(){
		return isLoggable;
	}

	public static final boolean ajc$if_559(){
		return isLoggable;
	}
	
	
	
	/**
	 * Throws NoAspectBoundException with the recorded failure when no instance exists; otherwise
	 * returns the shared one.
	 */
	public static ReminderEntryExit aspectOf() {
		if(ajc$perSingletonInstance == null) {
			throw new org.aspectj.lang.NoAspectBoundException("com_ibm_itim_workflow_reminder_ReminderEntryExit",initFailureCause);
		}
		return ajc$perSingletonInstance;
	}

	/**
	 * A check for the singleton that does not throw, unlike aspectOf.
	 */
	public static boolean hasAspect()  {
		if (ajc$perSingletonInstance != null) return true;
		else return false; 
	}
	
	/**
	 * Creates the instance from inside the static block's try, so a failure is captured rather
	 * than propagated.
	 */
	private static void postClinit() {
		ajc$perSingletonInstance = new ReminderEntryExit();
	}

	static {
		// Catching Throwable keeps class initialisation from failing; any error is stored for
		// aspectOf to report later.
		try {
			isLoggable = false;
			postClinit();
		} catch(Throwable t) {
			initFailureCause=t;
		}
	}

}
