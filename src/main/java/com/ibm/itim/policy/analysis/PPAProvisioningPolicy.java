/*
 * Holds one provisioning policy's entitlements, name, priority and directory search scope. The
 * getters are public, while the setters and the constructor are package-private, so only classes
 * in this package fill it in. Every accessor first builds a JoinPoint for its call and passes it
 * to PPAProvisioningPolicyEntryExit's before method. It then does its read or write, and calls an
 * after-returning method only when the matching ajc$if_ method returns true. The static block
 * prepares the join point descriptors and the logger field before any accessor can run.
 */
package com.ibm.itim.policy.analysis;

import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.log.PDLogger;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class PPAProvisioningPolicy
{
	// define the scoping values
	public static final int SCOPE_SINGLE_LEVEL = ScopedPolicy.ONELEVEL_SCOPE;
	/**
	 * Both values are copied from ScopedPolicy so that getScope results can be compared against
	 * them; setScope does not check its input against these two.
	 */
	public static final int SCOPE_SUBTREE = ScopedPolicy.SUBTREE_SCOPE;

	/**
	 * Not assigned anywhere in this class; the static block's last step calls
	 * PPAProvisioningPolicyEntryExit's init method for it.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$__TRC;

	// static join point descriptors used by the entry/exit tracing
	private static final JoinPoint.StaticPart ajc$tjp_0;
	/**
	 * Each descriptor names one accessor's signature: tjp_0 to tjp_3 are the getters in name
	 * order, and tjp_4 to tjp_7 are the matching setters.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;
	private static final JoinPoint.StaticPart ajc$tjp_4;
	private static final JoinPoint.StaticPart ajc$tjp_5;
	private static final JoinPoint.StaticPart ajc$tjp_6;
	private static final JoinPoint.StaticPart ajc$tjp_7;

	static
	{
	    try
	    {
	        // The factory ties every descriptor built below to this class and its source file
	        // name.
	        Factory factory = new Factory("PPAProvisioningPolicy.java",
	                Class.forName("com.ibm.itim.policy.analysis.PPAProvisioningPolicy"));
	        // The dash-separated string gives the modifiers, method name, declaring type,
	        // parameter types and names, and return type; here modifier 1 is public, with no
	        // parameters and a Collection result.
	        ajc$tjp_0 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("1-getEntitlements-com.ibm.itim.policy.analysis.PPAProvisioningPolicy----java.util.Collection-"),
	                84);
	        ajc$tjp_1 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("1-getName-com.ibm.itim.policy.analysis.PPAProvisioningPolicy----java.lang.String-"),
	                92);
	        ajc$tjp_2 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("1-getPriority-com.ibm.itim.policy.analysis.PPAProvisioningPolicy----int-"),
	                100);
	        ajc$tjp_3 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("1-getScope-com.ibm.itim.policy.analysis.PPAProvisioningPolicy----int-"), 113);
	        // Setters use modifier 0, which is package-private, and list their one parameter's
	        // type and name before the void return.
	        ajc$tjp_4 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("0-setEntitlements-com.ibm.itim.policy.analysis.PPAProvisioningPolicy-java.util.Collection:-entitlements:--void-"),
	                129);
	        ajc$tjp_5 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("0-setName-com.ibm.itim.policy.analysis.PPAProvisioningPolicy-java.lang.String:-name:--void-"),
	                137);
	        ajc$tjp_6 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("0-setPriority-com.ibm.itim.policy.analysis.PPAProvisioningPolicy-int:-priority:--void-"),
	                145);
	        ajc$tjp_7 = factory.makeSJP("method-execution",
	                factory.makeMethodSig("0-setScope-com.ibm.itim.policy.analysis.PPAProvisioningPolicy-int:-scope:--void-"),
	                158);
	        // This runs last, after every descriptor exists, and still inside the static block, so
	        // it completes before any accessor can be entered.
	        PPAProvisioningPolicyEntryExit.ajc$interFieldInit$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$com_ibm_itim_policy_analysis_PPAProvisioningPolicy$__TRC();
	    }
	    catch (Throwable thrown)
	    {
	        // Any failure is rethrown as is; the JVM wraps a non-Error throwable in
	        // ExceptionInInitializerError, and later uses of the class then fail with
	        // NoClassDefFoundError.
	        throw rethrow(thrown);
	    }
	}

	// Attributes
	private Collection entitlements = null;

	/**
	 * Instances start with a null entitlements collection and name, and with zero priority and
	 * scope.
	 */
	PPAProvisioningPolicy()
	{
	}

    /* """"""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * @@ Entitlements definitions for the policy
     */
	public Collection getEntitlements()
	{
	    // The object is passed as both this and target, with no arguments because a getter takes
	    // none.
	    JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
	    PPAProvisioningPolicyEntryExit.aspectOf()
	            .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
	    // The field's reference is returned rather than a copy, so the caller shares the
	    // collection that setEntitlements stored.
	    Collection result = entitlements;
	    // The exit call runs only when this check is true; otherwise the result is returned
	    // without an exit trace.
	    if (PPAProvisioningPolicyEntryExit.ajc$if_2920())
	    {
	        PPAProvisioningPolicyEntryExit.aspectOf()
	                .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$2$c29bdfb4(result, ajc$tjp_0);
	    }
	    return result; 
	}

	void setEntitlements(Collection entitlements)
	{
	    // The new value goes into the join point's arguments so that the before method receives
	    // it.
	    JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, entitlements);
	    PPAProvisioningPolicyEntryExit.aspectOf()
	            .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
	    // Stores the caller's reference; a null argument is accepted and clears the entitlements.
	    this.entitlements = entitlements; 
	    // Setters gate on ajc$if_2929 and call the void exit method, since they return nothing.
	    if (PPAProvisioningPolicyEntryExit.ajc$if_2929())
	    {
	        PPAProvisioningPolicyEntryExit.aspectOf()
	                .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$11$96b80ff(ajc$tjp_4);
	    }
	}

	/* """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * @@ The name of the policy
     */
    private String name = null;
    //
    public String getName()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
        PPAProvisioningPolicyEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
        // The value is null until setName has been called.
        String result = name;
        if (PPAProvisioningPolicyEntryExit.ajc$if_2920())
        {
            PPAProvisioningPolicyEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$2$c29bdfb4(result, ajc$tjp_1);
        }
        return result; 
    }

    void setName(String name)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, name);
        PPAProvisioningPolicyEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
        this.name = name; 
        if (PPAProvisioningPolicyEntryExit.ajc$if_2929())
        {
            PPAProvisioningPolicyEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$11$96b80ff(ajc$tjp_5);
        }
    }

	/* """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * @@ define the priority of the policy
	 */
    private int priority = 0;
    //
    public int getPriority()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
        PPAProvisioningPolicyEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
        int result = priority;
        // Int results use ajc$if_2926 and the int exit overload, so the value reaches the exit
        // call without boxing.
        if (PPAProvisioningPolicyEntryExit.ajc$if_2926())
        {
            PPAProvisioningPolicyEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$8$17eb3104(result, ajc$tjp_2);
        }
        return result;
    }

    void setPriority(int priority)
    {
        // Join point arguments are objects, so the int is boxed first; for example, a priority of
        // 5 is passed as Integer 5.
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, Conversions.intObject(priority));
        PPAProvisioningPolicyEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
        // Any int, including a negative one, is stored unchanged.
        this.priority = priority;
        if (PPAProvisioningPolicyEntryExit.ajc$if_2929())
        {
            PPAProvisioningPolicyEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$11$96b80ff(ajc$tjp_6);
        }
    }
    
	/* """""""""""""""""""""""""""""""""""""""""""""""""""""""""""""
     * @@ define the policy's directory search scope
     */
    private int scope = 0;
    //
    public int getScope()
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this);
        PPAProvisioningPolicyEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
        // Returns the raw stored value without mapping it to the SCOPE_ constants.
        int result = this.scope;
        if (PPAProvisioningPolicyEntryExit.ajc$if_2926())
        {
            PPAProvisioningPolicyEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$8$17eb3104(result, ajc$tjp_3);
        }
        return result;
    }

    void setScope(int scope)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, Conversions.intObject(scope));
        PPAProvisioningPolicyEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$1$cd102c33(point);
        // Stored without checking that it equals SCOPE_SINGLE_LEVEL or SCOPE_SUBTREE.
        this.scope = scope;
        if (PPAProvisioningPolicyEntryExit.ajc$if_2929())
        {
            PPAProvisioningPolicyEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_analysis_PPAProvisioningPolicyEntryExit$11$96b80ff(ajc$tjp_7);
        }
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so the original throwable propagates unchanged. At
        // the call site T is inferred as an unchecked type, so the compiler requires no throws
        // clause there. The RuntimeException return type lets the static block write throw
        // rethrow(...).
        throw (T) thrown;
    }

}
