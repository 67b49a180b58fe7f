package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * The Dataservice entity for a password service policy.
 * A PasswordPolicyEntity object is modeled against a
 * PasswordPolicy object and contains additional information
 * that is strictly relevant for the dataservice layer.
 */
public class PasswordPolicyEntity extends ServicePolicyEntity {

	/**
	 * Trace logger assigned by PasswordPolicyEntityEntryExit when this class is initialized.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_PasswordPolicyEntityEntryExit$__TRC;

	/**
	 * The constructor for a PasswordPolicyEntity object.
	 * 
	 * @param policy the object that needs an entity container.
	 */
	public PasswordPolicyEntity(PasswordPolicy policy) {
		// The profile is looked up under the tenant of the policy DN, using the profile name
		// registered in the static block.
		super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance()
				.getLayout()
				.getNamingAuthority().getTenantDN(policy.getDistinguishedName()),
				PasswordPolicy.PROFILE_NAME), policy);
	}
	
static {
		// Sets the trace logger before the profile is registered, so it is in place by the time
		// any constructor runs.
		PasswordPolicyEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PasswordPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_PasswordPolicyEntity$__TRC();
		///////////////////////////////////////////////////////////
		//	Register the Password Service Policy
		///////////////////////////////////////////////////////////
			Map predefAttrs = new HashMap();
			// Registering in the static initializer makes the PasswordPolicy profile available
			// once this class is loaded, with an empty predefined attribute map.
			ProfileLocator.registerProfile(new ObjectProfile("PasswordPolicy", PasswordPolicy.PROFILE_NAME, "erPasswordPolicy", "erpolicyitemname", predefAttrs, "erpolicyitemname"));
		/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
		
	}
}
