/*
 * Holds a service's old and new enforcement level and answers two checks on them.
 * deleteComplianceIssue compares the old level with 3, and isNewEnforcementSuspend compares the
 * new level with 1. Each public getter, setter and check first passes a join point to the before
 * advice of ServiceEnforcementChangeEntryExit. It then calls that aspect's afterReturning advice
 * only when the matching ajc$if guard returns true. The static initializer builds one join-point
 * static part per traced method and sets the trace logger field before any instance exists.
 * toString names the levels using the IServiceComplianceLevels constants.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.log.PDLogger;

import java.io.Serializable;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Facilitates policy analysis by managing information about an enforcement level
 * change: the old and the new enforcement level of a service.
 */
class ServiceEnforcementChange
    implements Serializable, IServiceComplianceLevels
{    
    /**
     * -1 is kept when the no-argument constructor is used and no setter is called.
     */
    private int oldEnforcement = -1; //An enforcement level
    
    private int newEnforcement = -1; //An enforcement level

    /** constants of bypass type */
	static int NO_BYPASS = 0;
    
	/** constants of bypass type */
	static int BYPASS_ENFORCE_SUSPEND = 1;

	/**
	 * Trace logger stored on this class by ServiceEnforcementChangeEntryExit.ajc$interFieldInit
	 * during the static initializer.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$__TRC;
	/**
	 * Static parts for deleteComplianceIssue, isNewEnforcementSuspend, getNewEnforcement,
	 * setNewEnforcement, getOldEnforcement and setOldEnforcement, in order from ajc$tjp_0 to
	 * ajc$tjp_5. They are built once and reused on every call.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;
	private static final JoinPoint.StaticPart ajc$tjp_5;

	// Join point descriptions used by the entry/exit trace aspect
	static {
		try {
			Factory factory = new Factory("ServiceEnforcementChange.java",
					Class.forName("com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange"));
			// The signature string lists modifiers, method name, declaring class, parameter types
			// and names, and return type. Modifier 1 is public.
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-deleteComplianceIssue-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange----boolean-"),
					48);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-isNewEnforcementSuspend-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange----boolean-"),
					55);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getNewEnforcement-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange----int-"),
					67);
			ajc$tjp_3 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setNewEnforcement-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange-int:-newEnforcement:--void-"),
					76);
			ajc$tjp_4 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getOldEnforcement-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange----int-"),
					85);
			ajc$tjp_5 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setOldEnforcement-com.ibm.itim.policy.dynanalysis.ServiceEnforcementChange-int:-oldEnforcement:--void-"),
					94);
			// Runs last in the block, so the logger field is set before any traced method can read
			// it.
			ServiceEnforcementChangeEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChange$__TRC();
		} catch (Throwable thrown) {
			// Any failure leaves the static initializer, so the class fails to initialize and
			// cannot be used.
			throw rethrow(thrown);
		}
	}
	
    /**
     * Constructor
     */
    public ServiceEnforcementChange() {
	}
	
    /**
     * Stores both levels as given. They are not checked against the known level constants.
     */
    public ServiceEnforcementChange(int oldEnforcement, int newEnforcement) {
		this.oldEnforcement = oldEnforcement;
		this.newEnforcement = newEnforcement;
	}
	
	/**
	 * @return true if the old enforcement level is alert;
	 * otherwise, false.
	 */
	public boolean deleteComplianceIssue ()
	{
		// The join point carries this object as both the executing object and the target, and
		// carries no arguments.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		ServiceEnforcementChangeEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(point);
		// For example, old 3 and new 1 gives true, while old 1 and new 3 gives false. Only the old
		// level counts here.
		boolean result = ( (oldEnforcement == 3)?true:false );
		// The boolean overload receives the result and the static part, so the exit trace shows
		// the returned value.
		if (ServiceEnforcementChangeEntryExit.ajc$if_2481()) {
			ServiceEnforcementChangeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$3$8e3a0ceb(result,
					ajc$tjp_0);
		}
		return result;
	}
	
	/**
	 * @return true if the new enforcement level is suspend; 
	 * otherwise, false.
	 */
	public boolean isNewEnforcementSuspend ()
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		ServiceEnforcementChangeEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(point);
		// True only when newEnforcement is 1, and the old level is ignored. With the default -1
		// the result is false.
		boolean result = ( (newEnforcement == 1)?true:false );
		if (ServiceEnforcementChangeEntryExit.ajc$if_2481()) {
			ServiceEnforcementChangeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$3$8e3a0ceb(result,
					ajc$tjp_1);
		}
		return result;
	}
	
	/**
	 * @return The new enforcement level.
	 */
	public int getNewEnforcement() {
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
		ServiceEnforcementChangeEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(point);
		int result = newEnforcement;
		// This int getter uses a different guard and the int afterReturning overload.
		if (ServiceEnforcementChangeEntryExit.ajc$if_2486()) {
			ServiceEnforcementChangeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$8$17eb3104(result,
					ajc$tjp_2);
		}
		return result;
	}

	/**
     * @param newEnforcement The new enforcement level.
	 */
	public void setNewEnforcement(int newEnforcement) {
		// The argument is boxed by Conversions.intObject, so the entry trace lists the new value.
		JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, Conversions.intObject(newEnforcement));
		ServiceEnforcementChangeEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(point);
		this.newEnforcement = newEnforcement;
		// Setters use the void exit advice, which logs no value.
		if (ServiceEnforcementChangeEntryExit.ajc$if_2489()) {
			ServiceEnforcementChangeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$11$96b80ff(ajc$tjp_3);
		}
	}
	
	/**
	 * @return The old enforcement level.
	 */
	public int getOldEnforcement() {
		JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this);
		ServiceEnforcementChangeEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(point);
		int result = oldEnforcement;
		if (ServiceEnforcementChangeEntryExit.ajc$if_2486()) {
			ServiceEnforcementChangeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$8$17eb3104(result,
					ajc$tjp_4);
		}
		return result;
	}

	/**
     * @param oldEnforcement The old enforcement level.
	 */
	public void setOldEnforcement(int oldEnforcement) {
		// The setter records the old value and traces it the same way as setNewEnforcement.
		JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, Conversions.intObject(oldEnforcement));
		ServiceEnforcementChangeEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$1$cd102c33(point);
		this.oldEnforcement = oldEnforcement;
		if (ServiceEnforcementChangeEntryExit.ajc$if_2489()) {
			ServiceEnforcementChangeEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceEnforcementChangeEntryExit$11$96b80ff(ajc$tjp_5);
		}
	}
	
	/**
	 * Returns the string representation of this instance.
	 * 
	 * @return The string representation of this instance.
	 */
	public String toString() {
		String strOldEnforcement = null;
		String strNewEnforcement = null;
		
		// MARK is shown as FLAG. A level matching none of the four constants, such as the default
		// -1, leaves the string null.
		switch (newEnforcement) {
		case MARK:
			strNewEnforcement = "FLAG";
			break;
		case ENFORCE:
			strNewEnforcement = "ENFORCE";
			break;
		case SUSPEND:
			strNewEnforcement = "SUSPEND";
			break;
		case ALERT:
			strNewEnforcement = "ALERT";
			break;
		default:
		}
		
		switch (oldEnforcement) {
		case MARK:
			strOldEnforcement = "FLAG";
			break;
		case ENFORCE:
			strOldEnforcement = "ENFORCE";
			break;
		case SUSPEND:
			strOldEnforcement = "SUSPEND";
			break;
		case ALERT:
			strOldEnforcement = "ALERT";
			break;
		default:
		}
		
	    // StringBuffer.append of a null String writes the text null, so unset or unknown levels
	    // print as null.
	    StringBuffer buff = new StringBuffer();
	    buff.append("\nold enforcement: ");
	    buff.append(strOldEnforcement);
	    buff.append("\nnew enforcement: ");
	    buff.append(strNewEnforcement);
         
	    return buff.toString();
    }

	// Rethrows any throwable unchanged, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T is erased, so any Throwable, including a checked exception, is
		// thrown without being declared. The method never returns normally, and its
		// RuntimeException return type only lets a caller write throw rethrow(...).
		throw (T) thrown;
	}
}
