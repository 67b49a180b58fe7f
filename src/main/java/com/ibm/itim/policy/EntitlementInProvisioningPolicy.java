package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.io.Serializable;

/**
 * Holds an entitlement to be provisioned by a provisioning policy. 
 */
public class EntitlementInProvisioningPolicy implements Serializable,
                                                        SortableByPriority
{
    private ProvisioningPolicyEntity policy = null;
    private Entitlement entitlement = null;
    
    public EntitlementInProvisioningPolicy()
    {
        
    }
    
    public EntitlementInProvisioningPolicy(ProvisioningPolicyEntity policy,
                                           Entitlement entitlement)
    {
        this.policy = policy;
        this.entitlement = entitlement;
    }

    public ProvisioningPolicyEntity getPolicy()
    {
        return policy;
    }

    public void setPolicy(ProvisioningPolicyEntity policy)
    {
        this.policy = policy;
    }

    public Entitlement getEntitlement()
    {
        return entitlement;
    }

    public void setEntitlement(Entitlement entitlement)
    {
        this.entitlement = entitlement;
    }

    /**
     * compare the EntitlementInProvisioningPolicy by the priority 
     * of its provision policy.
     */
    public int compareTo(Object obj) 
    {
        /*
         * use policy.priority as the comparable criteria;
         * equal priorities are ordered by policy DN, then by target.
         */
        int ret = 0;
        // The argument must be an EntitlementInProvisioningPolicy with a policy whose directory
        // object is a ProvisioningPolicy, or the cast fails.
        EntitlementInProvisioningPolicy entInPolicy = (EntitlementInProvisioningPolicy)obj;
        // A higher priority value sorts after a lower one; equal priorities are ordered by policy DN
        // and then by target, so compareTo returns 0 only for entries that are equal.
        if (((ProvisioningPolicy)policy.getDirectoryObject()).getPriority() >
            ((ProvisioningPolicy)entInPolicy.getPolicy().getDirectoryObject()).getPriority())
        {
            ret = 1;
        }
        else if (((ProvisioningPolicy)policy.getDirectoryObject()).getPriority() ==
                 ((ProvisioningPolicy)entInPolicy.getPolicy().getDirectoryObject()).getPriority())
        {
            ret = policy.getDistinguishedName().toString().compareTo(
                      entInPolicy.getPolicy().getDistinguishedName().toString());
            if (ret == 0)
            {
                ret = entitlement.getTarget().toString().compareTo(
                          entInPolicy.getEntitlement().getTarget().toString());
            }
        }
        else if (((ProvisioningPolicy)policy.getDirectoryObject()).getPriority() <
                 ((ProvisioningPolicy)entInPolicy.getPolicy().getDirectoryObject()).getPriority())
        {
            // This branch is reached only when the priority is lower.
            ret = -1;
        }

        return ret;
    }
    
    /** 
     * EntitlementInProvisioningPolicy object equals to another EntitlementInProvisioningPolicy 
     * if both the policy and target of the entitlement are equal.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof EntitlementInProvisioningPolicy))
        {
            return false;
        }
        
        EntitlementInProvisioningPolicy entInPol = (EntitlementInProvisioningPolicy)obj;
        ProvisioningPolicyEntity pol = entInPol.getPolicy();
        // Both sides need a non-null policy and entitlement with a non-null target, or this throws
        // NullPointerException.
        DistinguishedName polDN = pol.getDistinguishedName();
        DistinguishedName policyDN = policy.getDistinguishedName();
        
        Entitlement ent = entInPol.getEntitlement();
        ServiceTarget tar = ent.getTarget();
        ServiceTarget target = entitlement.getTarget();

        // Only the policy DN and the entitlement target are compared; other entitlement fields are
        // ignored.
        if (policyDN.equals(polDN) && target.equals(tar))
        {
            return true;
        }
        
        return false;   
    }

     public int hashCode()
     {
        // The hash uses only the target, which equals also compares, so equal objects share a hash
        // code.
        return entitlement.getTarget().hashCode();
     }
    
     public Object clone()
     {
        // The entitlement is cloned but the policy reference is shared with the original.
        EntitlementInProvisioningPolicy entInPol = new EntitlementInProvisioningPolicy();
        Entitlement ent = (Entitlement)entitlement.clone();
        entInPol.setPolicy(policy);
        entInPol.setEntitlement(ent);
        return entInPol;
     }
}
