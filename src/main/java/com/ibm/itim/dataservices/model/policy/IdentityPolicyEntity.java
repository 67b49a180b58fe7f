package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.log.PDLogger;

import java.util.HashMap;

/**
 * Identity Policy Entity
 * 
 */
public class IdentityPolicyEntity
    extends ServicePolicyEntity {

    /** Trace logger, set by IdentityPolicyEntityEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$__TRC;

    static {
        // The trace logger must be set before anything else in this class runs, so it comes first
        // in the static initializer.
        IdentityPolicyEntityEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntityEntryExit$com_ibm_itim_dataservices_model_policy_IdentityPolicyEntity$__TRC();

        // Register profile with general profile services for future lookup
        ProfileLocator.registerProfile(new ObjectProfile("IdentityPolicy", IdentityPolicy.PROFILE_NAME,
            "erIdentityPolicy", "erpolicyitemname", new HashMap(),
            "erpolicyitemname"));
    }

    /**
     * Wraps the given policy in an entity using the identity policy profile of its tenant.
     */
    public IdentityPolicyEntity(IdentityPolicy policy) {
        // The profile is looked up per tenant, derived from the policy's DN, so the policy must
        // already carry a DN the naming authority can map to a tenant.
        super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance().getLayout()
            .getNamingAuthority().getTenantDN(policy.getDistinguishedName()),
            IdentityPolicy.PROFILE_NAME), policy);
    }

}
