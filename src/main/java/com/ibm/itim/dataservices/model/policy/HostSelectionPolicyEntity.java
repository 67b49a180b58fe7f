package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.log.PDLogger;

import java.util.HashMap;

/**
 * The entity for host selection policy.<br>
 */
public class HostSelectionPolicyEntity extends DirectoryObjectEntity {

	/**
	 * Trace logger, set through the entry/exit aspect.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$__TRC;

	// set up the trace logger and register the profile
	static {
		// The trace logger must be set before anything else in this class runs, since the
		// entry/exit advice reads it without a null check.
		HostSelectionPolicyEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_HostSelectionPolicyEntity$__TRC();
		// Registers the profile under HostSelectionPolicy.PROFILE_NAME so that the constructor's
		// lookup by that name can find it; this runs once, when the class is first loaded.
		ProfileLocator.registerProfile(new ObjectProfile("HostSelectionPolicy", HostSelectionPolicy.PROFILE_NAME, "erHostSelectionPolicy", //$NON-NLS-1$
				"erpolicyitemname", new HashMap(), "erpolicyitemname")); //$NON-NLS-1$
	}

	/**
	 * Consructor<br>
	 * 
	 * @param policyObj
	 *            policy object
	 */
	public HostSelectionPolicyEntity(HostSelectionPolicy policyObj) {
		// The profile is looked up per tenant, where the tenant is derived from the policy's own
		// DN, so policyObj must already carry a distinguished name.
		super(ProfileLocator.getProfileByName(
				DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(policyObj.getDistinguishedName()),
				HostSelectionPolicy.PROFILE_NAME), policyObj);
	}
}
