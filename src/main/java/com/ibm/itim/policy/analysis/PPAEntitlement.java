package com.ibm.itim.policy.analysis;

import com.ibm.log.PDLogger;

import java.util.Collection;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class represents entitlement information of an <code>Account</code> creation 
 * provisioning policy (PPA).
 */
public class PPAEntitlement {

	/**
	 * A new entitlement starts with no workflow, null parameters, a null name and type 0, which
	 * equals SERVICE_TYPE.
	 */
	private boolean isWorkflowRequired = false;
   	private Collection provisioningParameters = null;
   	private String targetName = null;
	private int targetType = 0;
	
	/**
	 * Use this targetType (constant) to represent a service type
	 */
	public static final int SERVICE_TYPE = 0;
	
	/**
	 * Use this targetType (constant) to represent a service instance
	 */
	public static final int SERVICE_INSTANCE = 1;
	
	/**
	 * Use this targetType (constant) to represent an ALL entry
	 */
	public static final int ALL = 2;
	
	/**
	 * Use this targetType (constant) to represent a host selection policy.
	 */
	public static final int HOST_SELECTION_POLICY = 3;
	
	/**
	 * Trace logger for this class. It is set in the static block below and read by
	 * PPAEntitlementEntryExit.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$__TRC;

	// Static join point descriptions used by the entry/exit tracing.
	private static final JoinPoint.StaticPart getProvisioningParametersPoint;
	private static final JoinPoint.StaticPart getTargetNamePoint;
	private static final JoinPoint.StaticPart getTargetTypePoint;
	private static final JoinPoint.StaticPart isWorkflowRequiredPoint;
	private static final JoinPoint.StaticPart setIsWorkflowRequiredPoint;
	private static final JoinPoint.StaticPart setProvisioningParametersPoint;
	private static final JoinPoint.StaticPart setTargetNamePoint;
	private static final JoinPoint.StaticPart setTargetTypePoint;

	static {
		try {
			// The join point descriptions are built once here. The trailing number passed to each
			// makeSJP is a source line recorded in the description.
			Factory factory = new Factory("PPAEntitlement.java",
					Class.forName("com.ibm.itim.policy.analysis.PPAEntitlement"));
			// In each signature string, a leading 1 marks a public method and a leading 0 a
			// package-private one. The other fields give the name, declaring type, parameters and
			// return type.
			getProvisioningParametersPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getProvisioningParameters-com.ibm.itim.policy.analysis.PPAEntitlement----java.util.Collection-"),
					99);
			getTargetNamePoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getTargetName-com.ibm.itim.policy.analysis.PPAEntitlement----java.lang.String-"),
					107);
			getTargetTypePoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getTargetType-com.ibm.itim.policy.analysis.PPAEntitlement----int-"), 122);
			isWorkflowRequiredPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-isWorkflowRequired-com.ibm.itim.policy.analysis.PPAEntitlement----boolean-"),
					134);
			setIsWorkflowRequiredPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-setIsWorkflowRequired-com.ibm.itim.policy.analysis.PPAEntitlement-boolean:-isWorkflowRequired:--void-"),
					153);
			setProvisioningParametersPoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-setProvisioningParameters-com.ibm.itim.policy.analysis.PPAEntitlement-java.util.Collection:-provisioningParameters:--void-"),
					162);
			setTargetNamePoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-setTargetName-com.ibm.itim.policy.analysis.PPAEntitlement-java.lang.String:-targetName:--void-"),
					170);
			setTargetTypePoint = factory.makeSJP("method-execution",
					factory.makeMethodSig("0-setTargetType-com.ibm.itim.policy.analysis.PPAEntitlement-int:-targetType:--void-"),
					185);
			// This must run inside the initializer. Every accessor calls the tracing advice, which
			// reads this logger, so leaving it out would make the first call fail.
			PPAEntitlementEntryExit.ajc$interFieldInit$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$com_ibm_itim_policy_analysis_PPAEntitlement$__TRC();
		} catch (Throwable thrown) {
			// Any failure, checked ones included, escapes the static initializer unchanged, and
			// the class fails to load.
			throw rethrow(thrown);
		}
	}

	/** 
	 * Package-private empty constructor.
	 */
	PPAEntitlement() {
		
	} // end of constructor
	
	/**
	 * Returns the provisioning parameters of this entitlement.
	 * 
	 * @return	the provisioning parameters
	 */
	public Collection getProvisioningParameters() {
		// Every accessor follows the same order: build the join point, run the before advice, do
		// the work, then run the exit advice only if the guard allows it.
		JoinPoint point = Factory.makeJP(getProvisioningParametersPoint, this, this);
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		// Returns the stored collection itself. Changes made by the caller affect this
		// entitlement.
		Collection result = provisioningParameters;
		if (PPAEntitlementEntryExit.ajc$if_2950()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$2$c29bdfb4(result, getProvisioningParametersPoint);
		}
		return result;
	}
	
	/**
	 * Returns the name of the target on which this account is to be provisioned. 
	 * 
	 * @return	the name of the target on which this account is to be provisioned
	 */
	public String getTargetName() {
		JoinPoint point = Factory.makeJP(getTargetNamePoint, this, this);
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		String result = targetName;
		if (PPAEntitlementEntryExit.ajc$if_2950()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$2$c29bdfb4(result, getTargetNamePoint);
		}
		return result;
	}
	
	/**
	 * Returns the type of the target on which this account is to be provisioned. 
	 * 
	 * @return	the type of the target on which this account is to be provisioned
	 */
	public int getTargetType() {
		JoinPoint point = Factory.makeJP(getTargetTypePoint, this, this);
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		int result = targetType;
		// A different guard and the int overload of the exit advice are used here, because the
		// return value is a primitive int.
		if (PPAEntitlementEntryExit.ajc$if_2956()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$8$17eb3104(result, getTargetTypePoint);
		}
		return result;
	}
	
	/**
	 * Returns <b>true</b> if a workflow is required for this entitlement.
	 * 
	 * @return	<b>true</b> if a workflow is required; <b>false</b>
	 * otherwise
	 */
	public boolean isWorkflowRequired() {
		JoinPoint point = Factory.makeJP(isWorkflowRequiredPoint, this, this);
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		boolean result = this.isWorkflowRequired;
		if (PPAEntitlementEntryExit.ajc$if_2951()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$3$8e3a0ceb(result, isWorkflowRequiredPoint);
		}
		return result;
	}	
	
	//Package (default) methods for setting attributes in this class.
	//These methods modify the state, so can only be used internally.
	void setIsWorkflowRequired(boolean isWorkflowRequired) {
		// Primitive arguments are boxed so they can travel in the join point's argument array.
		JoinPoint point = Factory.makeJP(setIsWorkflowRequiredPoint, this, this, Conversions.booleanObject(isWorkflowRequired));
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		// The value is assigned after the before advice. Entry tracing therefore sees the incoming
		// argument while the field still holds the old value.
		this.isWorkflowRequired = isWorkflowRequired;
		if (PPAEntitlementEntryExit.ajc$if_2959()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$11$96b80ff(setIsWorkflowRequiredPoint);
		}
	}
	
	void setProvisioningParameters(Collection provisioningParameters) {
		JoinPoint point = Factory.makeJP(setProvisioningParametersPoint, this, this, provisioningParameters);
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		this.provisioningParameters = provisioningParameters;
		if (PPAEntitlementEntryExit.ajc$if_2959()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$11$96b80ff(setProvisioningParametersPoint);
		}
	}
	
	void setTargetName(String targetName) {
		JoinPoint point = Factory.makeJP(setTargetNamePoint, this, this, targetName);
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		this.targetName = targetName;
		if (PPAEntitlementEntryExit.ajc$if_2959()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$11$96b80ff(setTargetNamePoint);
		}
	}
	
	/**
	 * The value is not checked against SERVICE_TYPE through HOST_SELECTION_POLICY. Any int is
	 * stored.
	 */
	void setTargetType(int targetType) {
		JoinPoint point = Factory.makeJP(setTargetTypePoint, this, this, Conversions.intObject(targetType));
		PPAEntitlementEntryExit.aspectOf().ajc$before$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$1$cd102c33(point);
		this.targetType = targetType;
		if (PPAEntitlementEntryExit.ajc$if_2959()) {
			PPAEntitlementEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_policy_analysis_PPAEntitlementEntryExit$11$96b80ff(setTargetTypePoint);
		}
	}

	// Rethrows any throwable unchanged, checked ones included.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
